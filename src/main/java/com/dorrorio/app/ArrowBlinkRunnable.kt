/*
 * Blinks HomeActivity's two arrow indicators by flipping a shared flag and reposting itself every
 * 500 ms on blinkHandler.
 */
package com.dorrorio.app

import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref

class ArrowBlinkRunnable(private val activity: HomeActivity, private val state: Ref.BooleanRef) : Runnable {
    override fun run() {
        // Once isBlinkRunning is false the runnable returns without reposting, which ends the
        // loop.
        if (activity.isBlinkRunning) {
            state.element = !state.element
            
            activity.trailersArrowIndicator?.visibility = if (state.element) View.VISIBLE else View.INVISIBLE
            activity.episodesArrowIndicator?.visibility = if (state.element) View.VISIBLE else View.INVISIBLE
            
            activity.blinkHandler.postDelayed(this, 500)
        }
    }
}
