package com.dorrorio.app

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * currentOffset is a mutable IntRef. A change made through it is seen by every listener
 * holding the same ref.
 */
class SettingsClickListener2(val currentOffset: Ref.IntRef, val activity: SettingsActivity, val audioOffsetText: TextView, val direction: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // 0 decreases the audio offset, and any other value increases it.
        when (direction) {
            0 -> {
                SettingsActivity.onAudioOffsetDecreased(currentOffset, activity, audioOffsetText, v)
            }
            else -> {
                SettingsActivity.onAudioOffsetIncreased(currentOffset, activity, audioOffsetText, v)
            }
        }
    }
}
