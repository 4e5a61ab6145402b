/*
 * Restyles a button as focus enters or leaves it, with the look chosen by kind. Kinds 0 and 1 hand
 * off to BlockedScreenActivity handlers. Kind 2 and every other value build a fresh rounded
 * GradientDrawable on each change and set text colour, weight, size, scale and elevation directly.
 * In those two branches the focused look is identical; they differ only in the unfocused fill and
 * text colour.
 */
package com.dorrorio.app

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button

/**
 * Generalized focus listener for buttons
 */
class ButtonFocusListener(
    val btn: Button,
    val kind: Int
) : View.OnFocusChangeListener {
    /**
     * v is the view whose focus changed, while btn is the view restyled. For kind 2 and above only
     * btn is touched.
     */
    override fun onFocusChange(v: View, focused: Boolean) {
        when (kind) {
            0 -> BlockedScreenActivity.onContactFocusChange(btn, v, focused)
            1 -> BlockedScreenActivity.onExitFocusChange(btn, v, focused)
            2 -> {
                if (focused) {
                    btn.background = GradientDrawable().apply {
                        setColor(Color.parseColor("#00FFFF")) // Neon Cyan
                        cornerRadius = 28f
                        // The border width comes from UpgradePromptDialog.FOCUS_BORDER_WIDTH, so
                        // this focus ring matches that dialog's thickness.
                        setStroke(UpgradePromptDialog.FOCUS_BORDER_WIDTH, Color.parseColor("#FFEB3B")) // Bright Yellow border
                    }
                    btn.setTextColor(Color.BLACK)
                    // The bold style is applied on top of the button's current typeface, and the
                    // unfocused branch switches it back to NORMAL.
                    btn.setTypeface(btn.typeface, Typeface.BOLD)
                    btn.textSize = 18f
                    // Scaling by 1.08 enlarges the drawing by 8% without changing layout, e.g. a
                    // 200px wide button is drawn 216px wide and may overlap its neighbours.
                    btn.scaleX = 1.08f
                    btn.scaleY = 1.08f
                    btn.elevation = 12f
                } else {
                    // A new drawable with no stroke replaces the focused one, which is how the
                    // yellow border disappears.
                    btn.background = GradientDrawable().apply {
                        setColor(Color.parseColor("#00CC66")) // Emerald Green
                        cornerRadius = 28f
                    }
                    btn.setTextColor(Color.BLACK)
                    btn.setTypeface(btn.typeface, Typeface.NORMAL)
                    // On a TextView, textSize is in sp, so focus moves between 18sp and 16sp.
                    btn.textSize = 16f
                    btn.scaleX = 1f
                    btn.scaleY = 1f
                    btn.elevation = 0f
                }
            }
            else -> {
                // Reached by every kind other than 0 to 2.
                if (focused) {
                    btn.background = GradientDrawable().apply {
                        setColor(Color.parseColor("#00FFFF")) // Neon Cyan
                        cornerRadius = 28f
                        setStroke(UpgradePromptDialog.FOCUS_BORDER_WIDTH, Color.parseColor("#FFEB3B")) // Bright Yellow border
                    }
                    btn.setTextColor(Color.BLACK)
                    btn.setTypeface(btn.typeface, Typeface.BOLD)
                    btn.textSize = 18f
                    btn.scaleX = 1.08f
                    btn.scaleY = 1.08f
                    btn.elevation = 12f
                } else {
                    btn.background = GradientDrawable().apply {
                        setColor(Color.parseColor("#444444")) // Neutral Dark Grey
                        cornerRadius = 28f
                    }
                    // Switches to white text because the unfocused fill here is dark grey rather
                    // than green.
                    btn.setTextColor(Color.WHITE)
                    btn.setTypeface(btn.typeface, Typeface.NORMAL)
                    btn.textSize = 16f
                    btn.scaleX = 1f
                    btn.scaleY = 1f
                    btn.elevation = 0f
                }
            }
        }
    }
}
