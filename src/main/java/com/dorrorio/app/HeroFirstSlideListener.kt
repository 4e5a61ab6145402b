/*
 * Glide listener that calls the activity's first-hero-image callback, guarded by its
 * heroFirstImageLoaded flag, and skips it while the activity is finishing or destroyed. Neither
 * method consumes the event, so Glide still handles display and errors itself.
 */
package com.dorrorio.app

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Runs [HomeActivity.onHeroFirstImageLoaded] once, when the first hero image is ready. */
internal class HeroFirstSlideListener(
    private val activity: HomeActivity,
) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide go on to its normal failure handling on the target.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean = false

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        if (!activity.heroFirstImageLoaded) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                // The flag is set before the call, so a callback that throws is not retried on
                // later ready events.
                activity.heroFirstImageLoaded = true
                runCatching { activity.onHeroFirstImageLoaded() }
                    .onFailure { Log.e("App", "Operation failed", it) }
            }
        }
        // False lets Glide put the drawable into the target as usual.
        return false
    }
}
