package com.dorrorio.app

/**
 * Effect: M3U URL login attempt threw an exception.
 * Encapsulates: reset loading flag, show error message.
 */
class M3uUrlLoginFailure(private val activity: LoginActivity, private val exception: Exception) {
    fun execute() {
        activity.loadingM3uUrl = false
        // A null exception message shows as "Unknown error" instead.
        activity.showMessage("Failed to load playlist: ${exception.message ?: "Unknown error"}", true)
    }
}
