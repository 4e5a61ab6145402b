package com.dorrorio.app

/**
 * Effect: The selected file could not be found.
 * Encapsulates: reset loading flag, show "File not found" error naming the path.
 */
class M3UFromFileNotFound(private val activity: LoginActivity, private val path: String) {
    fun execute() {
        activity.loadingM3uFile = false
        // The path is shown as given so the user can check it.
        activity.showMessage("File not found: $path", true)
    }
}
