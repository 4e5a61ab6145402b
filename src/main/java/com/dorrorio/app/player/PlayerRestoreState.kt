/*
 * Snapshot of position, play intent, stream, title and live flag for restoring playback.
 */
package com.dorrorio.app.player

data class PlayerRestoreState(
    val position: Long,
    val playWhenReady: Boolean,
    val streamUrl: String?,
    val title: String?,
    val isLiveContent: Boolean
)
