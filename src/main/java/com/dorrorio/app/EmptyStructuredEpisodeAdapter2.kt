package com.dorrorio.app

/** Second no-op episode click handler for an empty structured-season episode adapter. */
object EmptyStructuredEpisodeAdapter2 : Function1<Episode, Unit> {
    /**
     * Returns without using the episode, so any click sent here is dropped.
     */
    override fun invoke(p1: Episode) {
    }
}
