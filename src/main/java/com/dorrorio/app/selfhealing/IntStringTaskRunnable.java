/*
 * Pairs an int with a label string and, when run, forwards both to one of three VOD stability
 * callbacks chosen by mode.
 */
package com.dorrorio.app.selfhealing;

public final class IntStringTaskRunnable implements Runnable {

    /**
     * Parameter order is value, mode, label, with mode in the middle, unlike the other runnables
     * here, which take mode last.
     */
    public IntStringTaskRunnable(int value, int mode, String label) {
        this.mode = mode;
        this.value = value;
        this.label = label;
    }

    public final int mode;
    public final int value;
    public final String label;

    @Override
    public final void run() {
        // Mode 0 is the post-attach verify tick, 1 the nudge repair check, any other value the
        // nav-refresh failure timeout.
        switch (mode) {
            case 0: {
                VodStabilityEngine.onPostAttachVerifyTick(value, label);
                return;
            }
            case 1: {
                VodStabilityEngine.afterNudgeRepairCheck(value, label);
                return;
            }
            default: {
                VodStabilityEngine.onNavRefreshFailedTimeout(value, label);
            }
        }
    }
}
