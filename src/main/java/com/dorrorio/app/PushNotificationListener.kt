/*
 * Receives push notifications, logs each title, and hands each one to the activity through
 * runOnUiThread, so the handler runs on the UI thread whatever thread delivers it.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.notification.PushNotification

internal class PushNotificationListener(private val activity: HomeActivity) : (PushNotification) -> Unit {
    override fun invoke(notification: PushNotification) {
        Log.d("HomeActivity", "📨 Real-time push notification received: ${notification.title}")
        activity.runOnUiThread { activity.handlePushNotification(notification) }
    }
}
