/*
 * Dispatches one of nine tasks by taskType, casting payload and receiver to the types that task
 * needs. There is no fixed pairing: some branches read their activity or manager from payload, and
 * others from receiver. A mismatched pair throws ClassCastException only when run executes. The
 * tasks cover a catch-up fallback to live, the blocked and disconnect screens, a push dialog, a
 * debounced overlay channel load, download failure text, a playback error message and an error
 * callback.
 */
package com.dorrorio.app

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import com.dorrorio.app.network.BlockStatusChecker
import com.dorrorio.app.notification.PushNotification
import com.dorrorio.app.notification.PushNotificationDialogFragment

/**
 * Multi-Task Runnable (one class, many handlers for Handler.post).
 *
 * Uses taskType + payload + receiver so one class can serve many tasks.
 */
class MultiTaskRunnable(
    val taskType: Int,
    val payload: Any,
    val receiver: Any
) : Runnable {

    /** Opens the disconnect screen with the given message. */
    constructor(manager: PlaylistManager, message: String) : this(7, message, manager)

    override fun run() {
        when (taskType) {
            0 -> {
                val channelName = payload as String
                val act = receiver as CatchUpActivity
                Log.w("CatchUpActivity", "[CatchUpHealingEngine] CatchUp not supported for: $channelName")
                android.widget.Toast.makeText(act, "Catch-Up not available for '$channelName'. Loading live stream instead.", android.widget.Toast.LENGTH_LONG).show()

                // Fall back to the live stream of the selected channel
                val ch = act.selectedChannel ?: return
                val prefs = act.prefs
                val server = prefs.getString("server_url", "") ?: ""
                val user = prefs.getString("username", "") ?: ""
                val pass = prefs.getString("password", "") ?: ""
                // The live URL has the form server/live/user/pass/streamId.ts. For example, server
                // S, user u, pass p and stream 12 give S/live/u/p/12.ts. A missing preference
                // becomes an empty path segment.
                val liveUrl = "$server/live/$user/$pass/${ch.streamId}.ts"
                val player = act.player ?: return

                // Stopping and clearing first removes the catch-up item, so the player holds only
                // the live item. playWhenReady then starts playback once preparation allows it.
                player.stop()
                player.clearMediaItems()
                player.setMediaItem(MediaItem.fromUri(Uri.parse(liveUrl)))
                player.prepare()
                player.playWhenReady = true
            }
            1 -> {
                val status = receiver as BlockStatusChecker.BlockStatus
                val act = payload as HomeActivity
                val intent = Intent(act, BlockedScreenActivity::class.java).apply {
                    putExtra("extra_message", status.message)
                    putExtra("extra_admin_contact", status.adminContact)
                    // Combined with NEW_TASK, CLEAR_TASK empties the task before the blocked
                    // screen starts, so back cannot lead to the earlier screens. finish also ends
                    // this HomeActivity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                act.startActivity(intent)
                act.finish()
            }
            2 -> {
                val pushNotification = payload as PushNotification
                val activityInstance = receiver as HomeActivity
                // Showing a fragment dialog can throw, for example after the fragment manager has
                // saved its state. The error is then logged and no dialog appears.
                try {
                    val dialog = PushNotificationDialogFragment.newInstance(pushNotification)
                    dialog.show(activityInstance.supportFragmentManager, "push_notification_dialog")
                } catch (e: Exception) {
                    Log.e("HomeActivity", "Error showing push notification dialog: ${e.message}", e)
                }
            }
            3 -> {
                val category = receiver as LiveCategory
                val activityInstance = payload as LiveTvActivity
                try {
                    if (!activityInstance.isFinishing && !activityInstance.isDestroyed) {
                        // Only proceed if we're still in a valid state
                        if (activityInstance.currentOverlay == LiveTvActivity.OverlayType.CATEGORIES_CHANNELS) {
                            // The channel load runs only while the categories-and-channels overlay
                            // is current. A category click that arrives after the overlay has
                            // changed is ignored, and any load exception is logged.
                            activityInstance.safeLoadOverlayChannels(category.categoryId)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("LiveTvActivity", "Overlay: Debounced channel load error: ${e.message}")
                }
            }
            4 -> {
                val errorMessage = payload as String
                val activityInstance = receiver as PlaylistDownloadActivity
                Log.e("PlaylistDownload", "\u274c Download failed: $errorMessage")
                activityInstance.downloadTitle.text = "Download Failed"
                activityInstance.downloadSubtitle.text = errorMessage
                activityInstance.downloadStatus.text = "The admin will retry the assignment"
                // Follow-up step after 5 seconds
                activityInstance.handler.postDelayed(PlaylistDownloadRunnable(activityInstance, 2), 5000)
            }
            5 -> {
                val anchorView = receiver as View
                val activityInstance = payload as DetailActivity
                DetailActivity.runPostedViewTask(activityInstance, anchorView)
            }
            6 -> {
                val error = receiver as PlaybackException
                val activityInstance = payload as PlayerActivity
                // Safety check before showing UI
                if (!activityInstance.isActivityDestroyed && !activityInstance.isFinishing) {
                    activityInstance.showError("Playback Error: ${error.message}")
                }
            }
            7 -> {
                val reason = payload as String
                val manager = receiver as PlaylistManager
                // NEW_TASK is required when startActivity is called from a context that is not an
                // activity. CLEAR_TASK empties that task. The extras carry the reason text and a
                // true show_disconnect flag.
                val intent = Intent(manager.appContext, PlaylistDownloadActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra("disconnect_message", reason)
                    putExtra("show_disconnect", true)
                }
                manager.appContext.startActivity(intent)
            }
            else -> {
                val manager = payload as PlaylistManager
                // A null exception message becomes Unknown error, so the callback always gets a
                // non-null string. A null onError makes this task do nothing.
                val exception = receiver as Exception
                // Report the failure to the error callback, if one is set
                manager.onError?.invoke(exception.message ?: "Unknown error")
            }
        }
    }
}
