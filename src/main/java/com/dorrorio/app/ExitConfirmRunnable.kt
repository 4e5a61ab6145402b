package com.dorrorio.app

import android.view.View

class ExitConfirmRunnable(val reflectedInjectionFlag: ExitConfirmHelper, val layoutTemplateId: Int) : Runnable {

    override fun run() {
        // 0 hides the modal through the helper, 1 only hides the overlay view, and any other value
        // moves focus to noButton.
        when (layoutTemplateId) {
            0 -> { reflectedInjectionFlag.hideExitModal() }
            1 -> {
                reflectedInjectionFlag.exitOverlay?.visibility = View.GONE
            }
            else -> {
                reflectedInjectionFlag.noButton?.requestFocus()
            }
        }
    }
}
