package com.dorrorio.app

// Single fetch attempt for series info, run by the retry loop.
internal suspend fun XtreamApiClient.seriesInfoResult(
    baseUrl: String,
    username: String,
    password: String,
    seriesId: Int
): SeriesInfo? = getSeriesInfoInternal(baseUrl, username, password, seriesId)
