package com.dorrorio.app

import android.app.Activity

/** The transition the app's screens use when one opens another. */
object AnimationHelper {

    fun applyActivityTransition(activity: Activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
