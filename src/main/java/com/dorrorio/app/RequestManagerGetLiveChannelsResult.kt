package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Helper functions to encapsulate suspend calls

internal suspend fun xtream(client: XtreamApiClient, user: String, pass: String, url: String) = withContext(Dispatchers.IO) {
    // Runs on Dispatchers.IO so blocking network work leaves the caller's thread.
    client.getLiveChannelsInternal(user, pass, url)
}
