package com.dorrorio.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.dorrorio.app.security.RuntimeConstants

class DialogClickListener2(val reflectedInjectionFlag: Any, val contentFilterSecondaryIcon: Context, val layoutTemplateId: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // For 0, reflectedInjectionFlag must be an EditText and the context a LoginActivity.
        // Otherwise reflectedInjectionFlag must be the device id string.
        when (layoutTemplateId) {
            0 -> {
                LoginActivity.onManualPathLoadClicked(reflectedInjectionFlag as EditText, contentFilterSecondaryIcon as LoginActivity, dialog, which)
            }
            else -> {
                val deviceId = reflectedInjectionFlag as String
                try {
                    // Opens a view intent on the prefix constant followed by the device id. Any
                    // failure, such as no app to handle it, is caught and ignored.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("${RuntimeConstants.WHATSAPP_LIFETIME_PREFIX}$deviceId")
                    )
                    contentFilterSecondaryIcon.startActivity(intent)
                } catch (e: Exception) {}
            }
        }
    }
}
