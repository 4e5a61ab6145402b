package com.dorrorio.app

internal class VodInfoRequest(
    private val client: XtreamApiClient,
    private val vodKey: String,
    private val extraParamOne: String,
    private val extraParamTwo: String,
    private val vodNumber: Int
) {
    /**
     * No cache, lock or throttle applies here.
     */
    suspend fun run() = client.getVodInfoInternal(vodKey, extraParamOne, extraParamTwo, vodNumber)
}
