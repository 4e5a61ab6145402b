/*
 * Asks the trailer page's JavaScript to start playback, only while the activity is alive and a
 * trailer is marked playing.
 */
package com.dorrorio.app

internal class HeroPlayVideoAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.isFinishing && !activity.isDestroyed && activity.isTrailerPlaying) {
            activity.trailerWebView.evaluateJavascript(
                "try { if(typeof playVideo === 'function') playVideo(); } catch(e) {}", null
            )
        }
    }
}
