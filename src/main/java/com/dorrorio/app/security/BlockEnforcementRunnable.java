/*
 * Wraps one of two block-enforcement actions for an activity as a Runnable so it can be posted or
 * scheduled; the mode chosen at construction selects which static engine method run calls.
 */
package com.dorrorio.app.security;

import android.app.Activity;

public final class BlockEnforcementRunnable implements Runnable {

    public BlockEnforcementRunnable(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final int mode;
    public final Activity activity;

    @Override
    public final void run() {
        // Mode 0 shows the block dialog; any other value, not just 1, falls through to the pending
        // unblock check.
        switch (mode) {
            case 0: {
                BlockEnforcementEngine.showBlockDialog(activity);
                return;
            }
            default: {
                BlockEnforcementEngine.runPendingUnblockCheck(activity);
            }
        }
    }
}
