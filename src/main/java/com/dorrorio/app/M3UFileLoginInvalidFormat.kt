package com.dorrorio.app

/**
 * Effect: The selected file is not a valid M3U playlist.
 * Encapsulates: reset loading flag, show error.
 */
class M3UFileLoginInvalidFormat(private val activity: LoginActivity) {
    fun execute() {
        // Clear the flag first so another file can be picked.
        activity.loadingM3uFile = false
        activity.showMessage("Invalid M3U file format", true)
    }
}
