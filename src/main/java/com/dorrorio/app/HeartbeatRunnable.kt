/*
 * By id, runs one heartbeat step: 0 dispatches device deactivation, 1 runs a heartbeat if running,
 * and any other id registers the device.
 */
package com.dorrorio.app

class HeartbeatRunnable(
    private val heartbeat: DorroRioHeartbeat,
    private val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> com.dorrorio.app.DorroRioHeartbeat.dispatchDeviceDeactivated(heartbeat)
            1 -> com.dorrorio.app.DorroRioHeartbeat.runHeartbeatIfRunning(heartbeat)
            2 -> heartbeat.registerDevice()
            else -> heartbeat.registerDevice()
        }
    }
}
