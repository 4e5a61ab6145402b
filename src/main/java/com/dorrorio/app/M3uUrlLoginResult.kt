package com.dorrorio.app

/**
 * Effect: Apply the result of an M3U URL login attempt.
 * Encapsulates: reset loading flag, on success save credentials + navigate,
 *               on failure show error message.
 */
class M3uUrlLoginResult(
    private val activity: LoginActivity,
    private val result: ApiResult<Boolean>,
    private val url: String
) {
    fun execute() {
        // Reset before branching so both success and failure re-enable URL login.
        activity.loadingM3uUrl = false
        if (result.success) {
            if (activity.btnSaveCredentialsM3uUrl.isChecked) {
                activity.saveCredentials(
                    null, null, null,
                    url, "m3u_url"
                )
            }
            activity.showMessage("Playlist loaded successfully! Redirecting...", false)
            // Navigation waits 1000 ms so the message can be read first.
            activity.btnLoginM3uUrl.postDelayed({
                activity.navigateToHome(reloadWebView = true)
            }, 1000L)
        } else {
            // A missing error text falls back to a generic message.
            activity.showMessage(result.error ?: "Failed to load playlist", true)
        }
    }
}
