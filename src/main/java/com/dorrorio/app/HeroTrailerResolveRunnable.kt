/*
 * Finishes the work after a hero-banner or live-TV overlay trailer key has been resolved and
 * posted back to the owning activity. Code 0 stores the key on the matching HomeActivity hero item
 * and may start the trailer; code 1 hands everything to LiveTvActivity.onOverlayChannelResolved.
 */
package com.dorrorio.app

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine

class HeroTrailerResolveRunnable private constructor(
    private val action: Int,
    private val activity: AppCompatActivity,
    private val index: Int,
    private val trailerKey: String,
    private val item: Any
) : Runnable {

    /**
     * Each public constructor fixes the action code, so the casts in run match the activity and
     * item types given here.
     */
    constructor(activity: HomeActivity, trailerKey: String, item: HeroBannerItem, index: Int) :
        this(0, activity, index, trailerKey, item)

    constructor(activity: LiveTvActivity, index: Int, item: LiveTvActivity.OverlayChannelAdapter, trailerKey: String) :
        this(1, activity, index, trailerKey, item)

    override fun run() {
        if (action == 0) {
            val activity = activity as HomeActivity
            val streamItem = item as HeroBannerItem
            // While the mini-player is showing, the trailer is stopped, auto-scroll restarts and
            // the resolved key is not stored.
            if (activity.isMiniPlayerActive()) {
                // Mini-player is active — stay in backdrop-only mode
                Log.d("HomeActivity", "TrailerKeyResolver resolved while mini-player active — keeping backdrop-only mode")
                activity.stopTrailer()
                activity.startHeroAutoScroll()
                return
            }
            // Key resolved — update the data list AND trigger trailer if this is still the visible slide
            val idx = activity.heroBannerItems.indexOfFirst { it.id == streamItem.id }
            if (idx >= 0) {
                activity.heroBannerItems[idx] =
                    activity.heroBannerItems[idx].copy(trailerKey = trailerKey)
                Log.d("HomeActivity", "TrailerKeyResolver resolved '${streamItem.title}' → $trailerKey")
                // The trailer starts only if the slide at this index is still shown and the engine
                // is in BACKDROP; otherwise only the stored key changes.
                if (activity.currentHeroIndex == index &&
                    HeroSlideTrailerEngine.getEngineState() ==
                    HeroSlideTrailerEngine.EngineState.BACKDROP) {
                    HeroSlideTrailerEngine.onSlideVisible(trailerKey, index)
                }
            }
        } else {
            LiveTvActivity.onOverlayChannelResolved(
                activity as LiveTvActivity,
                index,
                item as LiveTvActivity.OverlayChannelAdapter,
                trailerKey
            )
        }
    }
}
