package com.dorrorio.app.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launches [block] in the ViewModel scope, logging uncaught exceptions instead of crashing.
 */
fun ViewModel.launchWithErrorHandling(block: suspend CoroutineScope.() -> Unit): Job {
    // This handler only logs. The coroutine still fails, and cancellation exceptions never reach
    // it.
    val handler = CoroutineExceptionHandler { _, exception ->
        Log.e("BaseViewModel", "Coroutine exception: ${exception.message}", exception)
    }
    // The handler takes effect because it is given to a root coroutine of viewModelScope.
    return viewModelScope.launch(handler, block = block)
}

/**
 * Runs [block] on the IO dispatcher.
 */
suspend fun <T> withIO(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
