/*
 * Handles a dialog button press in one of two ways chosen by action. A value of 0 hands the click
 * to LoginActivity's manual path loader, and any other value opens a view intent for a URI built
 * from a RuntimeConstants prefix and the device id.
 */
package com.dorrorio.app

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.dorrorio.app.security.RuntimeConstants

class DialogClickListener2(val payload: Any, val context: Context, val action: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // For 0, payload must be an EditText and the context a LoginActivity.
        // Otherwise payload must be the device id string.
        when (action) {
            0 -> {
                LoginActivity.onManualPathLoadClicked(payload as EditText, context as LoginActivity, dialog, which)
            }
            else -> {
                val deviceId = payload as String
                try {
                    // The URI is the prefix with deviceId appended unchanged, so an id of abc
                    // yields the prefix followed by abc. Any exception from building or starting
                    // the intent is caught and dropped, so a failed launch ends the click
                    // silently.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("${RuntimeConstants.WHATSAPP_LIFETIME_PREFIX}$deviceId")
                    )
                    context.startActivity(intent)
                } catch (e: Exception) {}
            }
        }
    }
}
