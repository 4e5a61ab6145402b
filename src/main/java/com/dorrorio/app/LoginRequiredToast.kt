/*
 * Tells the user that playback needs a signed-in account.
 */
package com.dorrorio.app

internal fun HomeActivity.showLoginRequiredToast() {
        showToast("Please login to play content")
    }
