/*
 * Holds the full List<LiveCategory> type so Gson can parse category arrays.
 */
package com.dorrorio.app

import com.google.gson.reflect.TypeToken

class LiveCategoriesTypeToken : TypeToken<List<LiveCategory>>()
