package com.dorrorio.app.util

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Custom Handler that automatically cleans up when lifecycle is destroyed
 * Prevents memory leaks from Handler.postDelayed() tasks
 */
class LifecycleAwareHandler(
    lifecycleOwner: LifecycleOwner,
    looper: Looper = Looper.getMainLooper()
) : Handler(looper), DefaultLifecycleObserver {

    init {
        // Registers at construction, so this handler must be built on the main thread.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // A null token removes every pending callback and message on this handler.
        removeCallbacksAndMessages(null)
    }
}
