/*
 * Schedules one of six VOD stability checks for a single int value; run passes that value to the
 * static check chosen by mode. Instances carry no other state, so two instances with equal value
 * and mode do the same work.
 */
package com.dorrorio.app.selfhealing;

public final class IntDispatchRunnable implements Runnable {

    public IntDispatchRunnable(int value, int mode) {
        this.mode = mode;
        this.value = value;
    }

    public final int mode;
    public final int value;

    @Override
    public final void run() {
        // Modes 0 through 4 each name one check; 5 and any other value fall to the stage-2
        // reattach check.
        switch (mode) {
            case 0: {
                VodStabilityEngine.onPostAttachVlcCheck(value);
                return;
            }
            case 1: {
                VodStabilityEngine.onStage3Tick(value);
                return;
            }
            case 2: {
                VodStabilityEngine.onPauseResumeTimeout(value);
                return;
            }
            case 3: {
                VodStabilityEngine.afterPauseResumeRepairCheck(value);
                return;
            }
            case 4: {
                VodStabilityEngine.afterPauseResumeCheck(value);
                return;
            }
            default: {
                VodStabilityEngine.afterStage2ReattachCheck(value);
            }
        }
    }
}
