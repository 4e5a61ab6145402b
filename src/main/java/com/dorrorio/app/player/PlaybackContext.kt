package com.dorrorio.app.player

/**
 * A playback paused by a network loss, kept so it can be restarted when the network returns.
 */
data class PlaybackContext(
    val playerId: String,
    val streamUrl: String,
    val label: String,
    val resumeMs: Long,
    val isLiveContent: Boolean
)
