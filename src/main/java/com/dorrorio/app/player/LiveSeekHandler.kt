package com.dorrorio.app.player

import androidx.media3.exoplayer.ExoPlayer

// Seeks the live player to the given position.
internal class LiveSeekHandler(private val player: ExoPlayer) : Function1<Long, Unit> {
    /**
     * The position is passed to seekTo unchanged, with no clamping here.
     */
    override fun invoke(pos: Long) { player.seekTo(pos) }
}
