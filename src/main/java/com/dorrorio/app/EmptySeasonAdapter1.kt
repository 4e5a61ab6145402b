package com.dorrorio.app

/** No-op season click handler for an empty season adapter. */
object EmptySeasonAdapter1 : Function1<Season, Unit> {
    /**
     * Ignores the passed season, so selecting it changes no state here.
     */
    override fun invoke(p1: Season) {
    }
}
