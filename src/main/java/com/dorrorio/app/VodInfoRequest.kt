/*
 * Wraps one call to the client's getVodInfoInternal with the stored credentials and VOD id, adding
 * no caching, locking or retry.
 */
package com.dorrorio.app

internal class VodInfoRequest(
    private val client: XtreamApiClient,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val vodId: Int
) {
    suspend fun run() = client.getVodInfoInternal(serverUrl, username, password, vodId)
}
