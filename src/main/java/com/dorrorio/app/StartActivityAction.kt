/*
 * Opens the target activity from HomeActivity with a fade, then finishes HomeActivity.
 */
package com.dorrorio.app

import android.content.Intent

internal class StartActivityAction(
    private val activity: HomeActivity,
    private val targetActivity: Class<*>
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, targetActivity).apply {
            // Reuses an existing target instance and clears the activities above it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        activity.finish()
    }
}
