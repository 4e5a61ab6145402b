package com.dorrorio.app.player

// Supplies the current stream URL for a session, or an empty string if none is known.
internal class LiveStreamUrlProvider(private val sessionId: String) : Function0<String> {
    /**
     * A session with no known URL yields an empty string instead of null.
     */
    override fun invoke(): String = ExoPlayerManager.playerStreamUrls[sessionId] ?: ""
}
