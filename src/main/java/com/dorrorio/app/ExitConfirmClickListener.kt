/*
 * Click handler for the exit prompt. Action 0 hides the modal and then calls killApp, and any
 * other value only hides it.
 */
package com.dorrorio.app

import android.view.View

class ExitConfirmClickListener(val helper: ExitConfirmHelper, val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                helper.hideExitModal()
                helper.killApp()
            }
            else -> {
                helper.hideExitModal()
            }
        }
    }
}
