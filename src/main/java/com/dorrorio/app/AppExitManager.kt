/*
 * Shuts the app down in one call. It notifies FirestickExitGuard, stops VLC, dismisses both mini
 * players, shuts down ExoPlayerManager and stops the heartbeat, then finishes the activity's task
 * and kills its own process. Each step sits in its own try block, so an exception in one is logged
 * as a warning and the later steps still run. The kill is posted to the main looper instead of
 * running inline, so exitApp returns to its caller first.
 */
package com.dorrorio.app

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.VlcPlayerManager
import com.dorrorio.app.selfhealing.FirestickExitGuard

/**
 * Clean app exit manager that immediately kills the app process
 * without showing confirmation dialogs.
 */
object AppExitManager {
    /**
     * Immediately terminate the app and kill the process.
     * NO dialogs, NO confirmation, just close and kill immediately.
     */
    @JvmStatic
    fun exitApp(activity: Activity) {
        Log.d("AppExitManager", "━━ IMMEDIATE KILL: Stopping all services and killing process ━━")
        
        // Notify FirestickExitGuard first
        try {
            // Runs before any teardown, so the guard hears of the intentional leave while players
            // and services are still up.
            com.dorrorio.app.selfhealing.FirestickExitGuard.notifyUserLeavingIntentionally()
            Log.d("AppExitManager", "IMMEDIATE KILL: FirestickExitGuard notified (intentional leave)")
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error notifying FirestickExitGuard: ${e.message}")
        }
        
        // Stop VLC playback and dismiss mini players
        try {
            // VLC teardown is skipped entirely when the player is not ready; otherwise the
            // watchdog stops first, then the surface is detached, then playback stops.
            if (VlcPlayerManager.isReady()) {
                VlcPlayerManager.stopWatchdog()
                VlcPlayerManager.detachSurface(true)
                VlcPlayerManager.stop()
                Log.d("AppExitManager", "IMMEDIATE KILL: VLC stopped + surface detached ✓")
            }
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error stopping VLC: ${e.message}")
        }

        try {
            MiniPlayerManager.dismiss()
            Log.d("AppExitManager", "IMMEDIATE KILL: MiniPlayerManager dismissed ✓")
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error dismissing MiniPlayerManager: ${e.message}")
        }

        try {
            LiveMiniPlayerManager.dismiss()
            Log.d("AppExitManager", "IMMEDIATE KILL: LiveMiniPlayerManager dismissed ✓")
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error dismissing LiveMiniPlayerManager: ${e.message}")
        }

        // Shut down ExoPlayer
        try {
            ExoPlayerManager.shutdown()
            Log.d("AppExitManager", "IMMEDIATE KILL: ExoPlayerManager shutdown ✓")
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error shutting down ExoPlayerManager: ${e.message}")
        }

        // Stop heartbeat
        try {
            // Passes the application context rather than the activity itself to getInstance.
            DorroRioHeartbeat.getInstance(activity.applicationContext).stop()
            Log.d("AppExitManager", "IMMEDIATE KILL: Heartbeat stopped ✓")
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: Error stopping heartbeat: ${e.message}")
        }


        // Finish all activities in the task
        try {
            // Finishes this activity and those below it in the task that share its affinity; if
            // this throws, the error is logged and the kill is still scheduled.
            activity.finishAffinity()
        } catch (e: Exception) {
            Log.w("AppExitManager", "IMMEDIATE KILL: finishAffinity error: ${e.message}")
        }

        // Kill the process after a short delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main thread no sooner than 100 ms later and only after exitApp has
            // returned, so main-thread work already queued, such as the finish, gets a chance to
            // run first.
            Log.d("AppExitManager", "IMMEDIATE KILL: Killing process now...")
            Process.killProcess(Process.myPid())
        }, 100)
    }
}
