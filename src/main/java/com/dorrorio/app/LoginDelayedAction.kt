/*
 * Runnable for a deferred login step chosen by id: ids 0 to 3 navigate home, 4 attempts the M3U
 * file login, and any other id opens HomeActivity directly.
 */
package com.dorrorio.app

import android.content.Intent

class LoginDelayedAction(
    private val activity: LoginActivity,
    private val id: Int
) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                activity.navigateToHome()
            }
            1 -> {
                activity.navigateToHome()
            }
            2 -> {
                activity.navigateToHome()
            }
            3 -> {
                activity.navigateToHome()
            }
            4 -> {
                activity.attemptM3UFileLogin()
            }
            else -> {
                // Skips the launch if the activity is already finishing or destroyed when this
                // runs.
                if (activity.isFinishing || activity.isDestroyed) return
                val intent = Intent(activity, HomeActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK removes the login screen and everything below it
                    // from the back stack.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                activity.finish()
            }
        }
    }
}
