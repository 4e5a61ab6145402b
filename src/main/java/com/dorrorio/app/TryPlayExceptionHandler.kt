/*
 * Coroutine exception handler that only logs an uncaught failure's message under the
 * LiveTvActivity tag and does nothing else.
 */
package com.dorrorio.app

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class TryPlayExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The stack trace is not logged.
        Log.e("LiveTvActivity", "UI Coroutine error: ${exception.message}")
    }
}
