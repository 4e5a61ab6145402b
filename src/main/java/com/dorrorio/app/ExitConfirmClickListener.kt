package com.dorrorio.app

import android.view.View

class ExitConfirmClickListener(val reflectedInjectionFlag: ExitConfirmHelper, val layoutTemplateId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 hides the modal before killApp. Any other id only hides it.
        when (layoutTemplateId) {
            0 -> {
                reflectedInjectionFlag.hideExitModal()
                reflectedInjectionFlag.killApp()
            }
            else -> {
                reflectedInjectionFlag.hideExitModal()
            }
        }
    }
}
