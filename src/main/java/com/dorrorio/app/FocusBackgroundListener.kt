package com.dorrorio.app

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

/**
 * Kinds 0 and 1 cast view to LinearLayout and restyle it. Any other value passes the event to
 * TvShowsActivity, so view must then be that activity.
 */
class FocusBackgroundListener(val view: KeyEvent.Callback, val kind: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                // Flat focus background with a stroke while focused
                val layout = view as LinearLayout
                // A fresh drawable on every change means the unfocused state never keeps the
                // stroke set while focused.
                val drawable = GradientDrawable()
                if (hasFocus) {
                    drawable.setColor(UpgradePromptDialog.primaryColor)
                    drawable.setStroke(UpgradePromptDialog.FOCUS_BORDER_WIDTH, UpgradePromptDialog.accentColor)
                } else {
                    drawable.setColor(UpgradePromptDialog.cardColor)
                }
                drawable.setCornerRadius(16f)
                layout.setBackground(drawable)
            }
            1 -> {
                // Grey focus background with a stroke while focused
                val layout = view as LinearLayout
                val drawable = GradientDrawable()
                if (hasFocus) {
                    drawable.setColor(Color.parseColor("#445566"))
                    drawable.setStroke(UpgradePromptDialog.FOCUS_BORDER_WIDTH, UpgradePromptDialog.accentColor)
                } else {
                    drawable.setColor(Color.parseColor("#333333"))
                }
                drawable.setCornerRadius(12f)
                layout.setBackground(drawable)
            }
            else -> {
                TvShowsActivity.heroExpansionFocusChange(view as TvShowsActivity, v, hasFocus)
            }
        }
    }
}
