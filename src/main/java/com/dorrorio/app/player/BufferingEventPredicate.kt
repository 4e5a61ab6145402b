package com.dorrorio.app.player

// True for buffering events older than 60 s before currentTimeMs.
internal class BufferingEventPredicate(private val currentTimeMs: Long) : (Long) -> Boolean {
    /**
     * The comparison is strict, so an event exactly 60000 ms old does not match.
     */
    override fun invoke(it: Long) = it < currentTimeMs - 60000L
}
