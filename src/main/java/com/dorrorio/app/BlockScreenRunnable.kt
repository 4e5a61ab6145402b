/*
 * Runnable that carries out one of two heartbeat outcomes chosen by id: id 0 hands the message to
 * DorroRioHeartbeat.dispatchDisconnect, and any other id stops playback and opens
 * BlockedScreenActivity with that message. The blocking path uses the heartbeat's
 * isBlockScreenLaunched flag as a once-only latch shared across runs. Each player step sits in its
 * own try, so one failing step stops neither the others nor the launch.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.security.RuntimeConstants

class BlockScreenRunnable(
    private val heartbeat: DorroRioHeartbeat,
    private val message: String,
    private val id: Int
) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                DorroRioHeartbeat.dispatchDisconnect(heartbeat, message)
            }
            else -> {
                // compareAndSet moves the flag from false to true atomically, so only the first
                // caller gets past it; nothing here resets the flag, so later runs on the same
                // heartbeat are skipped.
                if (!heartbeat.isBlockScreenLaunched.compareAndSet(false, true)) {
                    Log.d("DorroRioHeartbeat", "BLOCK-FIX #2: Block screen already launched — skipping")
                    return
                }
                try {
                    try {
                        ExoPlayerManager.shutdown()
                        Log.d("DorroRioHeartbeat", "BLOCK: ExoPlayerManager shutdown")
                    } catch (e: Throwable) {
                        Log.w("Heartbeat", "Heartbeat operation failed: non-critical", e)
                    }
                    try {
                        MiniPlayerManager.dismiss()
                        Log.d("DorroRioHeartbeat", "BLOCK: MiniPlayerManager dismissed")
                    } catch (e: Throwable) {
                        Log.w("Heartbeat", "Heartbeat operation failed: non-critical", e)
                    }
                    try {
                        LiveMiniPlayerManager.dismiss()
                        Log.d("DorroRioHeartbeat", "BLOCK: LiveMiniPlayerManager dismissed")
                    } catch (e: Throwable) {
                        Log.w("Heartbeat", "Heartbeat operation failed: non-critical", e)
                    }
                    // NEW_TASK with CLEAR_TASK starts the screen in a fresh task and removes the
                    // existing one, so back navigation cannot return to earlier screens; NEW_TASK
                    // also permits starting from a non-Activity context.
                    heartbeat.context.let { ctx ->
                        val intent = Intent(ctx, BlockedScreenActivity::class.java).apply {
                            putExtra(BlockedScreenActivity.EXTRA_MESSAGE, message)
                            putExtra(BlockedScreenActivity.EXTRA_ADMIN_CONTACT, RuntimeConstants.WP_BASE_CONTACT)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        ctx.startActivity(intent)
                    }
                } catch (t: Throwable) {
                    // A launch failure is only logged, and the latch stays set, so later runs do
                    // not retry.
                    Log.e("DorroRioHeartbeat", "Failed to launch BlockedScreenActivity: ${t.message}")
                }
            }
        }
    }
}
