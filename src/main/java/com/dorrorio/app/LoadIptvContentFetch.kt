package com.dorrorio.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Starts the live, VOD and series fetches in parallel on the IO dispatcher,
 * then awaits them in that order. Returns the same shapes as
 * fetchLiveStreams / fetchVodStreams / fetchSeriesStreams.
 */
internal suspend fun loadIptvContentFetch(
    scope: CoroutineScope,
    activity: HomeActivity,
    baseUrl: String,
    username: String,
    password: String,
    categoryId: String,
    sortOrder: String,
    searchQuery: String
): Triple<ApiResult<List<LiveChannel>>, ApiResult<List<VodStream>>, ApiResult<List<SeriesStream>>> {
    // All three requests start before the first await, so they run at the same time. Awaiting in
    // this order does not make them run one after another.
    val liveDef = scope.async(Dispatchers.IO) {
        activity.fetchLiveStreams(baseUrl, username, password)
    }
    val vodDef = scope.async(Dispatchers.IO) {
        activity.fetchVodStreams(categoryId, sortOrder, searchQuery, baseUrl, username, password)
    }
    val seriesDef = scope.async(Dispatchers.IO) {
        activity.fetchSeriesStreams(categoryId, sortOrder, searchQuery, baseUrl, username, password)
    }
    // If a fetch throws instead of returning a failed Result, await rethrows it here, and the
    // later awaits are skipped.
    val live = liveDef.await()
    val vod = vodDef.await()
    val series = seriesDef.await()
    return Triple(live, vod, series)
}
