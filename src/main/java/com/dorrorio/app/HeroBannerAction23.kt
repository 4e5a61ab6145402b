/*
 * Stops the trailer only when the flag says playback is active and the activity is alive; a false
 * flag does nothing.
 */
package com.dorrorio.app

import android.util.Log

private class HeroBannerAction23(private val activity: HomeActivity) : (Boolean) -> Unit {
        override fun invoke(isPlaying: Boolean) {
            if (isPlaying && !activity.isFinishing && !activity.isDestroyed) {
                // A failure while stopping is logged, not rethrown.
                try { activity.stopTrailer() } catch (t: Throwable) { Log.e("App", "Operation failed", t) }
            }
        }
}
