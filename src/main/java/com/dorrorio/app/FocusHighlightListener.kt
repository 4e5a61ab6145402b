/*
 * Updates a view's look when focus changes. For kinds 0 to 2, colorVal holds the row position
 * rather than a colour. The view stays selected while it is focused or while it is the adapter's
 * selected row, so the highlight persists after focus leaves. Other kinds treat adapter as a
 * LinearLayout and colorVal as its base fill colour.
 */
package com.dorrorio.app

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout

/**
 * Generalized focus highlight listener for LinearLayouts/Views
 */
class FocusHighlightListener(
    val colorVal: Int,
    val kind: Int,
    val adapter: Any
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> v.isSelected = hasFocus || colorVal == (adapter as MultiviewActivity.MultiviewCategoryAdapter).selectedPosition
            1 -> v.isSelected = hasFocus || colorVal == (adapter as MultiviewActivity.MultiviewChannelAdapter).selectedPosition
            2 -> v.isSelected = hasFocus || colorVal == (adapter as MultiviewActivity.MultiviewM3UChannelAdapter).selectedPosition
            else -> {
                val layout = adapter as LinearLayout
                layout.background = GradientDrawable().apply {
                    if (hasFocus) {
                        // Darkens each channel to 70% with truncation, e.g. a red of 200 becomes
                        // 140.
                        setColor(Color.rgb(
                            (Color.red(colorVal) * 0.7f).toInt(),
                            (Color.green(colorVal) * 0.7f).toInt(),
                            (Color.blue(colorVal) * 0.7f).toInt()
                        ))
                        cornerRadius = 16f
                        // The focus border uses the dialog's accent colour and shared border
                        // width.
                        UpgradePromptDialog.accentColor.let { setStroke(UpgradePromptDialog.FOCUS_BORDER_WIDTH, it) }
                    } else {
                        // Losing focus restores the plain base colour with no border.
                        setColor(colorVal)
                        cornerRadius = 16f
                    }
                }
            }
        }
    }
}
