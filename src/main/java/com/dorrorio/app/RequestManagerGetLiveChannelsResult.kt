/*
 * Runs the live-channels client call on Dispatchers.IO, so it executes off the caller's dispatcher
 * and its result is returned unchanged.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Helper functions to encapsulate suspend calls

internal suspend fun loadLiveChannelsOnIo(client: XtreamApiClient, serverUrl: String, username: String, password: String) = withContext(Dispatchers.IO) {
    client.getLiveChannelsInternal(serverUrl, username, password)
}
