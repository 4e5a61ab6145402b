/*
 * Runnable that runs its action only if the owner's lifecycle is currently RESUMED, silently
 * skipping it otherwise.
 */
package com.dorrorio.app.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class SafeRunnable(
    private val lifecycleOwner: LifecycleOwner,
    private val action: () -> Unit
) : Runnable {
    override fun run() {
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            action()
        }
    }
}
