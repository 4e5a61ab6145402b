/*
 * Turns a Kotlin no-argument callback into a Runnable and routes it through one of seven static
 * helpers across several engines, with mode picking the helper. The callback is not invoked here
 * directly; each helper receives it and decides how to run it.
 */
package com.dorrorio.app.selfhealing;

import kotlin.jvm.functions.Function0;

public final class Function0DispatchRunnable implements Runnable {

    public Function0DispatchRunnable(Function0 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    public final int mode;
    public final Function0 callback;

    @Override
    public final void run() {
        // Modes 0 to 5 each map to one helper; 6 and every other value, including negatives, go to
        // the post-transition hook.
        switch (mode) {
            case 0: {
                CardRowTransitionEngine.runExecutePageTransition(callback);
                return;
            }
            case 1: {
                CrashPrevention.runBackgroundBlock(callback);
                return;
            }
            case 2: {
                CrashPrevention.runMainBlock(callback);
                return;
            }
            case 3: {
                GlobalCrashEliminator.postDelayedSafely(callback);
                return;
            }
            case 4: {
                GlobalCrashEliminator.runSafely(callback);
                return;
            }
            case 5: {
                HeroSlideTrailerEngine.runActionSafely(callback);
                return;
            }
            default: {
                TransitionGuardian.runPostTransitionHook(callback);
            }
        }
    }
}
