/*
 * Posted task for the exit prompt. 0 hides the modal, 1 sets exitOverlay to GONE, and any other
 * value moves focus to noButton. Safe calls skip the step when the view is null.
 */
package com.dorrorio.app

import android.view.View

class ExitConfirmRunnable(val helper: ExitConfirmHelper, val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> { helper.hideExitModal() }
            1 -> {
                helper.exitOverlay?.visibility = View.GONE
            }
            else -> {
                helper.noButton?.requestFocus()
            }
        }
    }
}
