/*
 * Calls the page's rampVolume(80, 1000), but only while the activity is alive and a trailer is
 * playing.
 */
package com.dorrorio.app

private class HeroBannerAction16(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed && activity.isTrailerPlaying) {
                // The typeof check and try/catch mean a page without rampVolume raises no script
                // error.
                activity.trailerWebView.evaluateJavascript("try { if(typeof rampVolume === 'function') rampVolume(80, 1000); } catch(e) {}", null)
            }
        }
}
