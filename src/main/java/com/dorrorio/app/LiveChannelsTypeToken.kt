/*
 * Holds the full List<LiveChannel> type so Gson can parse channel arrays.
 */
package com.dorrorio.app

import com.google.gson.reflect.TypeToken

class LiveChannelsTypeToken : TypeToken<List<LiveChannel>>()
