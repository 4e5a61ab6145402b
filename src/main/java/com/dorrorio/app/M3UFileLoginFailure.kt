package com.dorrorio.app

/**
 * Effect: File read failed due to an exception.
 * Encapsulates: reset loading flag, show error with exception message.
 */
class M3UFileLoginFailure(private val activity: LoginActivity, private val exception: Exception) {
    fun execute() {
        // Cleared on failure too, so the user can try loading again.
        activity.loadingM3uFile = false
        activity.showMessage("Failed to read file: ${exception.message}", true)
    }
}
