/*
 * Logs an uncaught exception from a position-tracker coroutine, tagged with the player id, and
 * does nothing else with it.
 */
package com.dorrorio.app.player

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private const val TAG = "ExoPlayerManager"

/**
 * Uses the CoroutineExceptionHandler key, so adding it to a context replaces any other handler
 * there.
 */
class PositionTrackerExceptionHandler(
    private val playerId: String
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.w(TAG, "Position tracker error for $playerId: ${exception.message}")
    }
}
