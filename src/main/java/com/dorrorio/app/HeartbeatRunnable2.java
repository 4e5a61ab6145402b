/*
 * Packages a DorroRioHeartbeat and a JSON payload as a Runnable so one of five dispatch methods
 * runs when run() is called, on whatever thread executes it. The payload is held by reference, so
 * a change to the JSONObject before run() is seen by the handler.
 */
package com.dorrorio.app;

import org.json.JSONObject;

// Runs the DorroRioHeartbeat dispatch method chosen by caseIndex with the
// captured payload.
public final class HeartbeatRunnable2 implements Runnable {
    public final int caseIndex;
    public final DorroRioHeartbeat heartbeat;
    public final JSONObject payload;

    public HeartbeatRunnable2(DorroRioHeartbeat heartbeat, JSONObject payload, int caseIndex) {
        this.caseIndex = caseIndex;
        this.heartbeat = heartbeat;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                DorroRioHeartbeat.dispatchAppVersionInfo(heartbeat, payload);
                break;
            case 1:
                DorroRioHeartbeat.dispatchNavRestrictions(heartbeat, payload);
                break;
            case 2:
                DorroRioHeartbeat.dispatchPlaylistSettings(heartbeat, payload);
                break;
            case 3:
                DorroRioHeartbeat.dispatchPlaylistAssignmentObject(heartbeat, payload);
                break;
            // Indices 0 to 3 pick the first four dispatchers; 4 and any other value reach
            // dispatchPlaylistAssignment.
            default:
                DorroRioHeartbeat.dispatchPlaylistAssignment(heartbeat, payload);
                break;
        }
    }
}
