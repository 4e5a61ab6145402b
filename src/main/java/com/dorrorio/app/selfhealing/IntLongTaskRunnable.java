/*
 * Binds an int and a long timestamp so that a seek-escalation timeout or a post-micro-seek check
 * can run later with the values captured at construction.
 */
package com.dorrorio.app.selfhealing;

public final class IntLongTaskRunnable implements Runnable {

    public IntLongTaskRunnable(int value, long timestamp, int mode) {
        this.mode = mode;
        this.value = value;
        this.timestamp = timestamp;
    }

    public final int mode;
    public final int value;
    public final long timestamp;

    @Override
    public final void run() {
        // Mode 0 is the escalation timeout; every other mode runs the micro-seek check.
        switch (mode) {
            case 0: {
                VodStabilityEngine.onSeekEscalationTimeout(value, timestamp);
                return;
            }
            default: {
                VodStabilityEngine.afterMicroSeekCheck(value, timestamp);
            }
        }
    }
}
