/*
 * Reloads VOD streams with a forced refresh, using the stored VodConfig credentials where present
 * and the passed ones otherwise. The result is then applied on the main thread.
 */
package com.dorrorio.app

import kotlinx.coroutines.withContext

internal suspend fun retryVodLoad(activity: HomeActivity, fallbackUrl: String, fallbackUser: String, fallbackPass: String) {
    // Each of the three values falls back on its own. For example, a blank stored URL with a
    // stored username gives fallbackUrl together with the stored username.
    val serverUrl = com.dorrorio.app.util.VodConfig.getServerUrl(activity)?.takeIf { it.isNotBlank() } ?: fallbackUrl
    val user   = com.dorrorio.app.util.VodConfig.getUsername(activity)?.takeIf { it.isNotBlank() } ?: fallbackUser
    val pass   = com.dorrorio.app.util.VodConfig.getPassword(activity)?.takeIf { it.isNotBlank() } ?: fallbackPass
    val result = com.dorrorio.app.RequestManager.getVodStreams(
        activity.apiClient, serverUrl, user, pass, forceRefresh = true)
    // applyVodResult is switched onto Dispatchers.Main, and it gets the original fallback values,
    // not the resolved ones.
    withContext(kotlinx.coroutines.Dispatchers.Main) {
        activity.applyVodResult(result, fallbackUrl, fallbackUser, fallbackPass)
    }
}
