/*
 * Picks stored credentials, falling back to the given values when a stored one is blank, loads
 * series streams, then applies the result on the main thread through updateSeriesAfterRetry.
 */
package com.dorrorio.app

import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine body for [retrySeriesLoad]. Stored credentials take precedence over
 * the given fallbacks unless they are blank.
 */
internal suspend fun fetchSeriesForRetry(
    activity: HomeActivity,
    fallbackServerUrl: String,
    fallbackUsername: String,
    fallbackPassword: String
) {
    // For example, a stored URL of "  " is blank, so fallbackServerUrl is used instead.
    val serverUrl = VodConfig.getServerUrl(activity).ifBlank { fallbackServerUrl }
    val username = VodConfig.getUsername(activity).ifBlank { fallbackUsername }
    val password = VodConfig.getPassword(activity).ifBlank { fallbackPassword }

    val apiResult = RequestManager.getSeriesStreams(
        apiClient = activity.apiClient,
        serverUrl = serverUrl,
        username = username,
        password = password,
        forceRefresh = false
    )

    withContext(Dispatchers.Main) {
        // The fallbacks are forwarded rather than the resolved values, so a later retry checks
        // stored settings first again.
        updateSeriesAfterRetry(activity, apiResult, fallbackServerUrl, fallbackUsername, fallbackPassword)
    }
}
