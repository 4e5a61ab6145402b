/*
 * Defers an action tied to an activity: run forwards the label, activity and action to one of two
 * lifecycle-shield posting methods, chosen by mode.
 */
package com.dorrorio.app.selfhealing;

import android.app.Activity;

public final class ActivityRecoveryRunnable implements Runnable {

    /**
     * Mode is the last parameter: pass 0 for the delayed post and any other value for the
     * immediate post.
     */
    public ActivityRecoveryRunnable(String label, Activity activity, Runnable action, int mode) {
        this.mode = mode;
        this.label = label;
        this.activity = activity;
        this.action = action;
    }

    public final int mode;
    public final String label;
    public final Activity activity;
    public final Runnable action;

    @Override
    public final void run() {
        // Neither branch calls action itself, and the activity stays strongly reachable through
        // this object until it runs or is dropped.
        switch (mode) {
            case 0: {
                ActivityLifecycleShield.postDelayedIfAlive(label, activity, action);
                return;
            }
            default: {
                ActivityLifecycleShield.postIfAlive(label, activity, action);
            }
        }
    }
}
