/*
 * Tells the trailer page to ramp its volume to target over durationMs, only while the activity is
 * alive and a trailer is playing.
 */
package com.dorrorio.app

internal class HeroRampVolumeAction(private val activity: HomeActivity) : (Int, Long) -> Unit {
    override fun invoke(target: Int, durationMs: Long) {
        if (!activity.isFinishing && !activity.isDestroyed && activity.isTrailerPlaying) {
            // Both numbers are put straight into the script text, e.g. target 50 and 800 ms gives
            // rampVolume(50, 800).
            activity.trailerWebView.evaluateJavascript(
                "try { if(typeof rampVolume === 'function') rampVolume($target, $durationMs); } catch(e) {}", null
            )
        }
    }
}
