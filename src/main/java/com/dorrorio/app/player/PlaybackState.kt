/*
 * Playback phases, from idle through buffering, playing and error to retrying.
 */
package com.dorrorio.app.player

enum class PlaybackState {
    IDLE,
    BUFFERING,
    READY,
    PLAYING,
    PAUSED,
    ENDED,
    ERROR,
    RETRYING
}
