/*
 * On a playback error, advances the activity's shared URL index to the next candidate and retries,
 * or closes the player once every candidate has failed.
 */
package com.dorrorio.app

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayStreamListener(private val activity: HomeActivity, private val streamUrl: String) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e("HomeActivity", "Playback error: ${error.message}")

        // Try next URL in the list if available
        if (activity.currentStreamUrls.isNotEmpty() && activity.currentUrlIndex < activity.currentStreamUrls.size - 1) {
            activity.currentUrlIndex++
            val formatHint = when (activity.currentUrlIndex) {
                1 -> if (activity.currentStreamUrls[activity.currentUrlIndex].endsWith(".ts")) ".ts" else "no extension"
                2 -> "no extension"
                else -> "fallback"
            }
            activity.showToast("Trying $formatHint format...")
            activity.tryPlayCurrentStream(streamUrl)
        } else {
            activity.showToast("Unable to play stream: ${error.message}")
            activity.closePlayer()
        }
    }
}
