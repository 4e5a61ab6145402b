/*
 * Keeps the session's playlist in memory and builds the live, VOD and series lists by filtering on
 * exact category strings each time they are read, so every call returns a new list. The fields are
 * volatile, so readers on other threads see a list set on one thread; setChannels replaces the
 * whole list.
 */
package com.dorrorio.app

import android.content.Context

/**
 * Holds the channels of the M3U playlist loaded this session, for the screens that show them.
 */
object M3UDataManager {
    @Volatile
    private var channels: List<M3UChannel> = emptyList()

    /** True once a playlist has been handed over, even an empty one. */
    @Volatile
    var isLoaded = false
        private set

    val liveChannels: List<M3UChannel> get() = channels.filter { it.category == "live" }

    fun setChannels(list: List<M3UChannel>) {
        channels = list
        isLoaded = true
    }

    fun getVodChannels(): List<M3UChannel> = channels.filter { it.category == "vod" }

    fun getSeriesChannels(): List<M3UChannel> = channels.filter { it.category == "series" }

    /** Whether the user logged in with an M3U URL or file (DorroRioPrefs login_type). */
    fun isM3uLoginType(context: Context): Boolean =
        context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            .getString("login_type", null) in setOf("m3u_url", "m3u_file")
}
