package com.dorrorio.app.player

// Reloads the stream of a session.
internal class LiveStreamReloader(private val sessionId: String) : Function0<Unit> {
    /**
     * The session is fixed at construction; each call triggers a reload.
     */
    override fun invoke() { ExoPlayerManager.seamlessStreamReload(sessionId) }
}
