package com.dorrorio.app

/** No-op episode click handler for an empty structured-season episode adapter. */
object EmptyStructuredEpisodeAdapter1 : Function1<Episode, Unit> {
    /**
     * Does nothing with the episode, so a click has no effect.
     */
    override fun invoke(p1: Episode) {
    }
}
