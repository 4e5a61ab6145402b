package com.dorrorio.app

/**
 * Click handler for [TrailerAdapter]: opens the clicked trailer as a YouTube video.
 *
 * @param activity the activity to open the trailer from.
 */
class TrailerClickHandler(
    private val activity: DetailActivity,
) : Function1<TrailerItem, Unit> {
    override fun invoke(item: TrailerItem) {
        // Only the video key is passed on; the title and site go unused.
        activity.openYouTubeVideo(item.youtubeKey)
    }
}
