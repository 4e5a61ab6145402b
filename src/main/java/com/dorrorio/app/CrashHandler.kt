/*
 * Process-wide uncaught exception handler that logs the failure and makes best-effort cleanup of
 * the player, the network layer and Glide's memory cache. It then passes the exception to the
 * previously installed handler, or kills the process with exit status 1 when there was none.
 */
package com.dorrorio.app

import android.os.Process
import android.util.Log
import com.bumptech.glide.Glide
import com.dorrorio.app.network.NetworkCore
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.security.SecureLog
import kotlin.system.exitProcess

class CrashHandler(private val application: DorroRioApplication, private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e("DorroRioApplication", "========== UNCAUGHT EXCEPTION ==========")
        Log.e("DorroRioApplication", "Thread: ${thread.name}")
        Log.e("DorroRioApplication", "Exception: ${throwable.javaClass.simpleName}")
        Log.e("DorroRioApplication", "Message: ${throwable.message}")
        Log.e("DorroRioApplication", "Stack trace:", throwable)

        // Failures in secure logging are swallowed so that cleanup and delegation still run.
        try {
            SecureLog.e("DorroRioApplication", "Uncaught exception: ${throwable.message}")
        } catch (e: Exception) {
        }

        try {
            ExoPlayerManager.shutdown()
            NetworkCore.cleanup()
            Glide.get(application).clearMemory()
        } catch (e: Exception) {
            Log.e("DorroRioApplication", "Error during emergency cleanup: ${e.message}")
        }

        // Delegation comes last so that cleanup finishes first.
        defaultHandler?.uncaughtException(thread, throwable) ?: run {
            Process.killProcess(Process.myPid())
            exitProcess(1)
        }
    }
}
