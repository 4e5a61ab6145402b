package com.dorrorio.app

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * manifestLockScreenBitmap is a mutable IntRef. A change made through it is seen by every listener
 * holding the same ref.
 */
class SettingsClickListener2(val manifestLockScreenBitmap: Ref.IntRef, val ambientDesktopIconResource: SettingsActivity, val resolvedInitialValue: TextView, val diffThreshold: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 decreases the audio offset, and any other value increases it.
        when (diffThreshold) {
            0 -> {
                SettingsActivity.onAudioOffsetDecreased(manifestLockScreenBitmap, ambientDesktopIconResource, resolvedInitialValue, v)
            }
            else -> {
                SettingsActivity.onAudioOffsetIncreased(manifestLockScreenBitmap, ambientDesktopIconResource, resolvedInitialValue, v)
            }
        }
    }
}
