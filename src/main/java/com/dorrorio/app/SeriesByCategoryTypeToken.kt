/*
 * Holds the full List<SeriesStream> type so Gson can parse series arrays.
 */
package com.dorrorio.app

import com.google.gson.reflect.TypeToken

class SeriesByCategoryTypeToken : TypeToken<List<SeriesStream>>()
