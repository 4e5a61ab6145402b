/*
 * Handles uncaught coroutine exceptions under the key passed in by logging only their message at
 * error level; no stack trace or rethrow happens here.
 */
package com.dorrorio.app.player

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class RecoverFailedPlayersExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("ExoPlayerManager", "UI error: ${exception.message}")
    }
}
