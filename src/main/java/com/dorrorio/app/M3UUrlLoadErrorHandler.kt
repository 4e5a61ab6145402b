/*
 * Coroutine exception handler that only logs an uncaught M3U URL loading failure's message.
 */
package com.dorrorio.app

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Its key is CoroutineExceptionHandler, so it can be added to a coroutine context.
 */
class M3UUrlLoadErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.e("HomeActivity", "M3U URL load error: ${exception.message}")
            }
        }
