/*
 * Checks whether this device is blocked and, if the result says so, shows the blocked-user dialog
 * on the UI thread; any failure is only logged, so loading goes on.
 */
package com.dorrorio.app

import android.util.Log

import com.dorrorio.app.network.BlockStatusChecker

suspend fun HomeActivity.checkBlockGate() {
    try {
        Log.d("HomeActivity", "BLOCK_GATE: Checking block status in parallel with loadContent...")
        val blockStatus = BlockStatusChecker.check(this@checkBlockGate)
        Log.d("HomeActivity", "BLOCK_GATE: Result = $blockStatus")
        // A null status counts as not blocked, so only an explicit true result stops the user.
        if (blockStatus?.blocked == true) {
            Log.w("HomeActivity", "BLOCK_GATE: DEVICE IS BLOCKED! Redirecting...")
            runOnUiThread { showUserBlockedDialog(blockStatus) }
        } else {
            Log.d("HomeActivity", "BLOCK_GATE: Not blocked — content is already loading.")
        }
    } catch (e: Throwable) {
        Log.w("HomeActivity", "BLOCK_GATE: Check failed (fail-open, content already loading): ${e.message}")
    }
}
