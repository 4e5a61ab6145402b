/*
 * Applies a finished VOD API login: success saves the credentials and opens VOD home, and failure
 * shows the error.
 */
package com.dorrorio.app

/**
 * Effect: VOD API response arrived. Encapsulates side effects for success/failure.
 */
class VodApiLoginResult(
    private val activity: LoginActivity,
    private val result: ApiResult<AuthResponse>,
    private val apiUrl: String,
    private val username: String,
    private val password: String
) {
    fun execute() {
        activity.loadingVodApi = false
        if (result.success) {
            activity.saveVodApiCredentials(apiUrl, username, password)
            activity.showMessage("Login successful! Redirecting...", false)
            // Navigation runs 1000 ms later, keeping the success message on screen meanwhile.
            activity.btnLoginVodApi.postDelayed({
                activity.navigateToVodHome()
            }, 1000L)
        } else {
            // Uses error_login_failed when the result has no error text.
            val msg = result.error ?: activity.getString(R.string.error_login_failed)
            activity.showMessage(msg, true)
        }
    }
}
