package com.dorrorio.app

/** No-op episode click handler for an empty episode adapter. */
object EmptyEpisodeAdapter1 : Function1<Episode, Unit> {
    /**
     * Ignores the passed episode, so a click here changes no state.
     */
    override fun invoke(p1: Episode) {
    }
}
