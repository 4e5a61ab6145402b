/*
 * Registers under the given key as a coroutine exception handler and logs each uncaught
 * exception's message under the ExoPlayerManager tag, ignoring the context.
 */
package com.dorrorio.app.player

import kotlin.coroutines.AbstractCoroutineContextElement

// Logs uncaught errors from playback retry coroutines.
class ElitePlaybackErrorHandler(key: kotlinx.coroutines.CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
    kotlinx.coroutines.CoroutineExceptionHandler {
    
    override fun handleException(context: kotlin.coroutines.CoroutineContext, exception: Throwable) {
        android.util.Log.e("ExoPlayerManager", "UI error: ${exception.message}")
    }
}
