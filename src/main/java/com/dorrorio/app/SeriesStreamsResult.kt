package com.dorrorio.app

// Single fetch attempt for the series list, run by the retry loop.
internal suspend fun XtreamApiClient.seriesStreamsResult(
    baseUrl: String,
    username: String,
    password: String
): List<SeriesStream>? = getSeriesStreamsInternal(baseUrl, username, password)
