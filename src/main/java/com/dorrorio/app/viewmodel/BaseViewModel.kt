/*
 * Generic ViewModel base that exposes read-only loading, error, one-time event and state streams,
 * each backed by a private mutable flow. Work started through withLoading runs in viewModelScope
 * and raises isLoading around the block. Uncaught failures go to exceptionHandler, which logs them
 * and passes them to handleError. handleError stores a user message in error until clearError
 * resets it. Navigation and toast helpers wrap their payloads as ViewEvent values on events, and
 * subclasses must supply the backing _state.
 */
package com.dorrorio.app.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorrorio.app.network.NetworkErrorHandler
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Base ViewModel with coroutine exception handling, loading state management,
 * and common utility functions.
 */
abstract class BaseViewModel<T> : ViewModel() {

    /**
     * Uses the runtime subclass name, so log lines show the concrete ViewModel rather than
     * BaseViewModel.
     */
    val TAG: String = this::class.java.simpleName

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    // One-time events (navigation, toasts, etc.)
    private val _events = MutableSharedFlow<ViewEvent>(
        replay = 0,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped, and
     * emit suspends until every active collector has taken it.
     */
    val events: SharedFlow<ViewEvent> = _events.asSharedFlow()

    // Subclasses should provide their own _state in concrete class
    abstract val _state: MutableStateFlow<T>
    val state: StateFlow<T> get() = _state.asStateFlow()

    /**
     * Coroutine exception handler.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Coroutine exception: ${throwable.message}", throwable)
        handleError(throwable)
    }

    /**
     * Supervisor job ensures that one child failure doesn't cancel siblings.
     */
    val supervisorJob: CompletableJob = SupervisorJob()

    /**
     * Execute with loading indicator.
     */
    fun <R> withLoading(block: suspend () -> R): Job {
        // An exception from block reaches exceptionHandler only after the finally has reset
        // isLoading, and the block's return value is discarded.
        return viewModelScope.launch(exceptionHandler) {
            setLoading(true)
            try {
                block()
            } finally {
                setLoading(false)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    fun handleError(throwable: Throwable) {
        Log.e(TAG, "Error: ${throwable.message}", throwable)
        val errorType = NetworkErrorHandler.classify(throwable)
        NetworkErrorHandler.recordError(errorType)
        _error.value = errorType.getUserMessage()
        // Loading is reset here as well, so reporting an error from any path turns the indicator
        // off.
        setLoading(false)
    }

    open fun clearError() {
        _error.value = null
    }

    fun emitEvent(event: ViewEvent) {
        // Each event gets its own coroutine, so callers never suspend while emit waits on
        // collectors.
        viewModelScope.launch {
            _events.emit(event)
        }
    }

    /**
     * Navigate to destination.
     */
    fun navigateTo(destination: NavigationDestination) {
        emitEvent(ViewEvent.Navigate(destination))
    }

    /**
     * Show transient message.
     */
    fun showToast(message: String) {
        emitEvent(ViewEvent.ShowToast(message))
    }

    public override fun onCleared() {
        super.onCleared()
        supervisorJob.cancel()
        Log.d(TAG, "ViewModel cleared: ${this::class.java.simpleName}")
    }
}
