package com.dorrorio.app.util

import android.os.Looper

import androidx.lifecycle.LifecycleOwner

/**
 * Extension function to create a handler tied to a lifecycle
 */
fun LifecycleOwner.createMainThreadHandler(): LifecycleAwareHandler {
    // Posted work runs on the main thread and is dropped when this owner is destroyed.
    return LifecycleAwareHandler(this, Looper.getMainLooper())
}
