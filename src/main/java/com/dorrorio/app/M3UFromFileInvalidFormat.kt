package com.dorrorio.app

/**
 * Effect: The selected file is not a valid M3U playlist.
 * Encapsulates: reset loading flag, show error.
 */
class M3UFromFileInvalidFormat(private val activity: LoginActivity) {
    fun execute() {
        // Resetting the flag lets the user choose a different file.
        activity.loadingM3uFile = false
        activity.showMessage("Invalid M3U file format", true)
    }
}
