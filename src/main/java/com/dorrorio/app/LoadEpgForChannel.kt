/*
 * Loads EPG listings for one channel, parses them and stores the programs in epgDataMap under the
 * channel's stream id. If the call fails or returns no listings, the map is left as it was.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Semaphore

internal suspend fun LiveTvActivity.loadEpgForChannel(
    semaphore: Semaphore,
    channel: LiveChannel,
    defaultServerUrl: String,
    defaultUsername: String,
    defaultPassword: String
) {
    // The caller's semaphore limits how many channel loads run at once; the finally block returns
    // the permit even when the request throws.
    semaphore.acquire()
    try {
        // Empty per-channel assignment values fall back to the defaults: an empty
        // assignmentServerUrl, for example, uses defaultServerUrl.
        val serverUrl = channel.assignmentServerUrl.ifEmpty { defaultServerUrl }
        val username = channel.assignmentUsername.ifEmpty { defaultUsername }
        val password = channel.assignmentPassword.ifEmpty { defaultPassword }
        val result = apiClient.getEpgData(
            serverUrl, username, password, channel.streamId, 10
        )

        if (result.success && result.data?.epgListings != null) {
            // Listings that parseEpgListing maps to null are dropped.
            val programs = result.data.epgListings.mapNotNull { listing ->
                parseEpgListing(listing)
            }
            epgDataMap[channel.streamId] = programs
        }
    } catch (e: Exception) {
        Log.e("LiveTvActivity", "Error loading EPG for channel ${channel.streamId}", e)
    } finally {
        semaphore.release()
    }
}
