package com.dorrorio.app.selfhealing

import android.content.ComponentCallbacks2
import android.os.Looper
import android.view.WindowManager
import com.dorrorio.app.player.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /** A listed exception thrown on the main thread is still handed to the previous default handler. */
    @Test
    fun mainThreadBadTokenStillReachesThePreviousHandler() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            GlobalCrashEliminator.shutdown()
            GlobalCrashEliminator.install(RuntimeEnvironment.getApplication())
            val crash = WindowManager.BadTokenException("Unable to add window -- token null is not valid")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Looper.getMainLooper().thread, crash)
            assertEquals(listOf(crash), handedOn)
        } finally {
            GlobalCrashEliminator.shutdown()
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    /** Going to the background (UI hidden) is no memory shortage: players keep their buffers. */
    @Test
    fun hiddenUiDoesNotReleaseThePlayersBuffers() {
        val original = MemoryGuardian.onRequestReleaseBuffers
        MemoryGuardian.onRequestReleaseBuffers = { calls += "release" }
        try {
            MemoryGuardian.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            assertEquals(emptyList<String>(), calls)
            MemoryGuardian.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
            assertEquals(listOf("release"), calls)
        } finally {
            MemoryGuardian.onRequestReleaseBuffers = original
        }
    }
}
