package com.dorrorio.app.player

import androidx.media3.exoplayer.ExoPlayer

// Supplies the live player's current position.
internal class LivePlayerPositionProvider(private val player: ExoPlayer) : Function0<Long> {
    /**
     * Reads the position at call time, not when the provider was built.
     */
    override fun invoke(): Long = player.currentPosition
}
