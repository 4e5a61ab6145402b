package com.dorrorio.app

/** Shows the seasons and episodes once the IPTV data has loaded. */
suspend fun showSeasonsAndEpisodesAfterLoad(activity: DetailActivity) {
    // Being suspend, this can only be called from a coroutine or another suspend function.
    activity.displaySeasonsAndEpisodes()
}
