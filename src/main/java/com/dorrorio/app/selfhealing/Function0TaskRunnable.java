/*
 * Carries a label and a Kotlin callback to one of two card-row adapter update routines, to run
 * later as a Runnable; mode 0 picks the smooth update, all other modes the deferred one.
 */
package com.dorrorio.app.selfhealing;

import kotlin.jvm.functions.Function0;

public final class Function0TaskRunnable implements Runnable {

    public Function0TaskRunnable(String label, Function0 callback, int mode) {
        this.mode = mode;
        this.label = label;
        this.callback = callback;
    }

    public final int mode;
    public final String label;
    public final Function0 callback;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                CardRowTransitionEngine.runSmoothUpdateAdapter(label, callback);
                return;
            }
            default: {
                CardRowTransitionEngine.runDeferredAdapterUpdate(label, callback);
            }
        }
    }
}
