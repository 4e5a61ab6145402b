/*
 * Coroutine exception handler that logs an uncaught failure under the LiveTvActivity tag and takes
 * no other action.
 */
package com.dorrorio.app

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class HeroBannerExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Only the exception message is logged, not the stack trace.
        Log.e("LiveTvActivity", "UI Coroutine error: ${exception.message}")
    }
}
