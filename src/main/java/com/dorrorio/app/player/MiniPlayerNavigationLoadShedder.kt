/*
 * Applies selection styling to a view directly, without animation, while a mini player is showing.
 * shouldShed is true when the VOD manager is in MINI mode with an active player, or when the live
 * manager reports a mini player on another page; any throwable makes it false. applyStyle leaves
 * the view untouched and returns false when not shedding, so the caller can run its own animated
 * path. resetViewStyle applies resting values regardless of shedding.
 */
package com.dorrorio.app.player

import android.util.Log
import android.view.View

/**
 * Helper for non-critical UI work (scale, elevation, background) while a mini
 * player is active. Styles are applied instantly, without animation.
 */
object MiniPlayerNavigationLoadShedder {

    private const val TAG = "MiniPlayerNavShedder"

    fun shouldShed(): Boolean {
        return try {
            // && binds tighter than ||, so either condition alone is enough.
            MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive() ||
            LiveMiniPlayerManager.isMiniOnOtherPage()
        } catch (_: Throwable) {
            false
        }
    }

    fun applyStyle(
        view: View,
        active: Boolean,
        scale: Float,
        activeElevation: Float,
        activeTranslationZ: Float,
        restingElevation: Float,
        activeBackground: Int? = null,
        restingBackground: Int? = null
    ): Boolean {
        if (!shouldShed()) return false

        try {
            // A running animation is cancelled first so it cannot overwrite the values set
            // directly below.
            view.animate().cancel()
        } catch (e: Throwable) {
            Log.w(TAG, "Animation cancel failed", e)
        }

        view.scaleX = if (active) scale else 1f
        view.scaleY = if (active) scale else 1f
        view.elevation = if (active) activeElevation else restingElevation
        view.translationZ = if (active) activeTranslationZ else 0f

        val bg = if (active) activeBackground else restingBackground
        // A null resource leaves the current background in place.
        if (bg != null) {
            view.setBackgroundResource(bg)
        }

        return true
    }

    fun resetViewStyle(view: View, restingElevation: Float = 0f, restingBackground: Int? = null) {
        try {
            view.animate().cancel()
        } catch (e: Throwable) {
            Log.w(TAG, "Animation cancel failed", e)
        }
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationZ = 0f
        view.elevation = restingElevation
        restingBackground?.let { view.setBackgroundResource(it) }
    }
}
