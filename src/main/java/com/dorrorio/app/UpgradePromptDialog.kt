package com.dorrorio.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * The prompt a free user gets on a screen that needs the full version (Movies, Catch-Up,
 * Multiview, full Settings): it names the feature and shows this device's ID, which the seller
 * needs to activate the lifetime version. Pressing the ID copies it; the WhatsApp button opens a
 * chat whose message carries the ID. Nothing here changes the licence.
 */
object UpgradePromptDialog {

    private const val TAG = "UpgradePromptDialog"

    /** Palette of the prompt, also used by the focus listeners that restyle its rows and buttons. */
    val primaryColor: Int = 0xFF1565C0.toInt()
    val accentColor: Int = 0xFFFFEB3B.toInt()
    val cardColor: Int = 0xFF2A2A2A.toInt()

    /** Border width, in pixels, of a focused row or button. */
    const val FOCUS_BORDER_WIDTH: Int = 4

    /** ViewClickListener kinds above 28 copy the device ID they carry. */
    private const val COPY_DEVICE_ID = 29

    private const val EXTRA_FEATURE = "feature_name"

    /**
     * The gated screens finish right after this call, and a finished screen closes its dialogs:
     * the prompt opens in a screen of its own.
     */
    fun showUpgradeDialog(activity: Activity, featureName: String) {
        activity.startActivity(Intent(activity, Screen::class.java).putExtra(EXTRA_FEATURE, featureName))
    }

    /** The prompt's own see-through screen; it closes with the prompt. */
    class Screen : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            show(this, intent.getStringExtra(EXTRA_FEATURE).orEmpty()).setOnDismissListener { finish() }
        }
    }

    private fun show(activity: Activity, featureName: String): AlertDialog {
        val deviceId = DorroRioHeartbeat.getInstance(activity).deviceId
        Log.d(TAG, "Upgrade prompt for $featureName (device $deviceId)")
        val pad = (16 * activity.resources.displayMetrics.density).toInt()

        val idRow = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, pad / 2)
            isFocusable = true
            isClickable = true
            addView(TextView(activity).apply {
                text = "Device ID (press to copy)"
                setTextColor(Color.LTGRAY)
            })
            addView(TextView(activity).apply {
                text = deviceId
                textSize = 20f
                setTextColor(Color.WHITE)
                typeface = Typeface.MONOSPACE
            })
            setOnClickListener(ViewClickListener(COPY_DEVICE_ID, activity, deviceId))
            onFocusChangeListener = FocusBackgroundListener(this, 0).also { it.onFocusChange(this, false) }
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(activity).apply {
                text = "$featureName is part of the full version. Send us your device ID to have the " +
                    "lifetime version activated on this device."
                setPadding(0, 0, 0, pad)
            })
            addView(idRow)
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle("Upgrade to the full version")
            .setView(content)
            .setPositiveButton("WhatsApp", DialogClickListener2(deviceId, activity, 1))
            .setNegativeButton("Close", null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.let { it.onFocusChangeListener = ButtonFocusListener(it, 2) }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.let { it.onFocusChangeListener = ButtonFocusListener(it, 3) }
        return dialog
    }

    fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Device ID", text))
    }
}
