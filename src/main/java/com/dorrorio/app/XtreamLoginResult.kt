package com.dorrorio.app

/**
 * Effect: A login attempt returned a result. Encapsulates the side effects of
 * either a successful or failed server response.
 */
class XtreamLoginResult(
    private val activity: LoginActivity,
    private val result: ApiResult<AuthResponse>,
    private val serverUrl: String,
    private val username: String,
    private val password: String
) {
    fun execute() {
        // This path clears the shared loading flag, not the M3U or VOD ones.
        activity.loading = false
        if (result.success) {
            // Saved on every success as type "xtream", with the M3U field left null.
            activity.saveCredentials(serverUrl, username, password, null, "xtream")
            activity.showMessage("Login successful! Redirecting...", false)
            activity.btnLoginXtream.postDelayed({
                activity.navigateToHome(reloadWebView = true)
            }, 1000L)
        } else {
            val msg = result.error ?: activity.getString(R.string.error_login_failed)
            activity.showMessage(msg, true)
        }
    }
}
