/*
 * Scales a list item up on focus and back to 1.0 on blur, with scaleMode choosing the sizes.
 * MiniPlayerNavigationLoadShedder.applyStyle is tried first with a scale, an elevation and two
 * more values. Only when it returns false does the listener run its own 150 ms view animation.
 */
package com.dorrorio.app

import android.view.View
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder

/**
 * The fallback animation runs only when applyStyle returns false. scaleMode
 * values other than 0 and 1 use the trailer styling.
 */
class FocusScaleListener(val itemView: View, val scaleMode: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (scaleMode) {
            0 -> { // EpisodeViewHolder
                if (!MiniPlayerNavigationLoadShedder.applyStyle(itemView, hasFocus, 1.02f, 8f, 6f,
                        0f)) {
                    val s = if (hasFocus) 1.02f else 1.0f
                    // On blur, translationZ animates back to 0, so a focused episode at scale 1.02
                    // and elevation 8 returns flat to 1.0 and 0.
                    itemView.animate().scaleX(s).scaleY(s).translationZ(if (hasFocus) 8f else 0f).setDuration(
                        150
                    ).start()
                }
            }
            1 -> { // SeasonViewHolder
                if (!MiniPlayerNavigationLoadShedder.applyStyle(itemView, hasFocus, 1.04f, 0f, 0f, 0f)) {
                    // The fallback scale is 1.05 although applyStyle was asked for 1.04. This
                    // branch never animates translationZ, matching the elevation of 0 passed to
                    // applyStyle.
                    val s = if (hasFocus) 1.05f else 1.0f
                    itemView.animate().scaleX(s).scaleY(s).setDuration(150).start()
                }
            }
            else -> { // TrailerViewHolder
                if (!MiniPlayerNavigationLoadShedder.applyStyle(itemView, hasFocus, 1.04f, 8f, 6f,
                        0f)) {
                    val s = if (hasFocus) 1.04f else 1.0f
                    itemView.animate().scaleX(s).scaleY(s).translationZ(if (hasFocus) 8f else 0f).setDuration(
                        150
                    ).start()
                }
            }
        }
    }
}
