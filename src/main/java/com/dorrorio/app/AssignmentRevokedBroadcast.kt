package com.dorrorio.app

import android.content.Context
import android.util.Log

/**
 * Tells the app that the server revoked this device's playlist assignment. It takes the
 * heartbeat's disconnect path, which clears the saved assignments and credentials and shows the
 * disconnect screen.
 */
object AssignmentRevokedBroadcast {

    private const val TAG = "AssignmentRevoked"

    fun broadcast(context: Context) {
        Log.w(TAG, "Playlist assignment revoked — disconnecting")
        DorroRioHeartbeat.dispatchDisconnect(
            DorroRioHeartbeat.getInstance(context),
            "Your playlist assignment has been revoked. Please contact your service provider."
        )
    }
}
