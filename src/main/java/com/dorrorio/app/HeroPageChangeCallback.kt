/*
 * Reacts to a hero pager page change. It records the selected index on the activity and refreshes
 * the slide content and indicator dots. It then clears trailer and auto-scroll state before
 * scheduling a trailer for the new slide. Last, it warms Glide's cache with the following slide's
 * backdrop.
 */
package com.dorrorio.app

import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

internal class HeroPageChangeCallback(private val activity: HomeActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentHeroIndex = position
        activity.updateHeroContent(position)
        activity.updateDots(position)

        // Stopping, cancelling and halting auto-scroll all run before scheduleTrailerPlayback, so
        // the new schedule starts from a cleared trailer state.
        activity.stopTrailer()
        activity.cancelTrailerPlayback()
        activity.stopHeroAutoScroll()
        activity.scheduleTrailerPlayback()

        // Preload the next slide's backdrop so the transition is instant
        try {
            // On the last slide nextIdx equals the list size, so nothing is preloaded (e.g. 5
            // items, position 4 gives 5). Any Throwable from the lookup or preload is swallowed,
            // so page selection still completes.
            val nextIdx = position + 1
            if (nextIdx < activity.heroBannerItems.size) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val nextPath = activity.heroBannerItems.get(nextIdx).backdropPath
                    val nextUrl = TmdbApiClient.getBackdropUrl(nextPath)
                    // The backdrop URL helper may return null or empty for a slide without a
                    // backdrop; such slides are not preloaded.
                    if (nextUrl != null && nextUrl.isNotEmpty()) {
                        Glide.with(activity).load(nextUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .preload()
                    }
                }
            }
        } catch (t: Throwable) {
        }
    }
}
