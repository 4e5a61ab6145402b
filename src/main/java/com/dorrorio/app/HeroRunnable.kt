package com.dorrorio.app

/**
 * Advances the hero banner to the next item; skipped while a trailer is playing ([HomeActivity.isTrailerPlaying]).
 */
internal class HeroRunnable(private val activity: HomeActivity) : Runnable {
    override fun run() {
        // The empty check also guards the modulo against a zero size.
        if (activity.heroBannerItems.isNotEmpty() && !activity.isTrailerPlaying) {
            // Wraps after the last item: with 5 items, index 4 becomes 0.
            activity.currentHeroIndex = (activity.currentHeroIndex + 1) % activity.heroBannerItems.size
            activity.heroViewPager.setCurrentItem(activity.currentHeroIndex, true)
        }
    }
}
