package com.dorrorio.app

/**
 * Effect: M3U file was loaded successfully.
 * Encapsulates: reset loading flag, save credentials, show success, navigate.
 */
class M3UFileLoginSuccess(private val activity: LoginActivity) {
    fun execute() {
        activity.loadingM3uFile = false
        // Credentials are kept only when the save box is checked, stored as a URI string.
        if (activity.btnSaveCredentialsM3uFile.isChecked) {
            activity.saveCredentials(
                null, null, null,
                activity.selectedM3UFileUri.toString(), "m3u_file"
            )
        }
        activity.showMessage("Playlist loaded successfully! Redirecting...", false)
        // The one-second delay keeps the success message visible before leaving this screen.
        activity.btnLoginM3uFile.postDelayed({
            activity.navigateToHome(reloadWebView = true)
        }, 1000L)
    }
}
