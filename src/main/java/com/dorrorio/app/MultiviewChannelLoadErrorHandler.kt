/*
 * Clears the multiview loading flag after a failed channel load and shows the exception message in
 * a short toast.
 */
package com.dorrorio.app

import android.widget.Toast

// Channel load error handler
internal class MultiviewChannelLoadErrorHandler(
    private val activity: MultiviewActivity,
    private val error: Exception
) {
    fun invoke() {
        activity.dataLoading = false
        Toast.makeText(activity, "Error loading channels: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
