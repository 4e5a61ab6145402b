package com.dorrorio.app.selfhealing

import android.os.Looper
import com.dorrorio.app.player.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A live player's errors reach PlayerWatchdog; the reload the player wired in through
 * AdvancedSelfHealingEngine runs once, counters flushed first, and RecoveryLoopGuard holds back
 * an immediate repeat, so a failing stream is not reloaded in a loop.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerRecoveryGuardTest {

    private val calls = mutableListOf<String>()

    /** The recovery runs on a background dispatcher and posts the reload to the main looper. */
    private fun errorThenSettle(untilCalls: Int, waitMs: Int) {
        PlayerWatchdog.reportPlaybackState(PlaybackState.ERROR.ordinal)
        for (i in 0 until waitMs / 20) {
            if (calls.size >= untilCalls) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun repeatedPlayerErrorIsNotReloadedInsideTheCooldown() {
        RecoveryLoopGuard.resetAll()
        AdvancedSelfHealingEngine.wirePlayerCallbacks(
            { 0L }, { calls += "reload" }, { calls += "flush" }, { calls += "seekToLive" }, false
        )

        errorThenSettle(untilCalls = 2, waitMs = 5000)
        assertEquals(listOf("flush", "reload"), calls)

        // A second error inside the 15 s cooldown is not reloaded again.
        errorThenSettle(untilCalls = 3, waitMs = 1500)
        assertEquals(listOf("flush", "reload"), calls)
    }
}
