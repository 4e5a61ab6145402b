package com.dorrorio.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Invokes [onEnd] when the hero height animation ends. */
internal class HeroHeightAnimatorListener(
    private val onEnd: (() -> Unit)?,
) : AnimatorListenerAdapter() {
    /**
     * Cancelling also ends the animation, so onEnd runs then too.
     */
    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke()
    }
}
