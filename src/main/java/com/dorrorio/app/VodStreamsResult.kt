/*
 * Wraps the client's getVodStreamsInternal call, returning its untyped result for the caller to
 * cast.
 */
package com.dorrorio.app

internal class VodStreamsResult(
    private val client: XtreamApiClient,
    private val serverUrl: String,
    private val username: String,
    private val password: String
) {

    suspend operator fun invoke(): Any? {
        return client.getVodStreamsInternal(serverUrl, username, password)
    }
}
