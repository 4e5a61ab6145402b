/*
 * Can be installed as a thread's uncaught-exception handler; it passes the stored handler, the
 * thread and the throwable to one of two crash handlers chosen by mode.
 */
package com.dorrorio.app.selfhealing;

public final class UncaughtExceptionDispatcher implements Thread.UncaughtExceptionHandler {

    public UncaughtExceptionDispatcher(Thread.UncaughtExceptionHandler delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public final int mode;
    public final Thread.UncaughtExceptionHandler delegate;

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Mode 0 goes to the crash recovery handler, any other mode to the global handler;
        // delegate is forwarded unchanged, and calling it is left to the chosen handler.
        switch (mode) {
            case 0: {
                CrashRecoveryHandler.handleCrash(delegate, thread, throwable);
                return;
            }
            default: {
                GlobalCrashEliminator.handleUncaught(delegate, thread, throwable);
            }
        }
    }
}
