/*
 * Resumes the trailer by calling the page's playVideo, but only while the activity is alive and a
 * trailer is playing.
 */
package com.dorrorio.app

private class HeroBannerAction15(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed && activity.isTrailerPlaying) {
                // The typeof check and try/catch keep the script silent if the page has no
                // playVideo.
                activity.trailerWebView.evaluateJavascript("try { if(typeof playVideo === 'function') playVideo(); } catch(e) {}", null)
            }
        }
}
