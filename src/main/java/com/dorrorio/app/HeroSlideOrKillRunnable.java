/*
 * Either forwards a trailer event to the shared HeroSlideTrailerEngine instance or ends the app
 * process, depending on the mode fixed at construction.
 */
package com.dorrorio.app;

import android.util.Log;

import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine;

/**
 * Runs a trailer state change or kills the app process.
 *
 * Modes:
 *   0 = Sound activated
 *   1 = Trailer ended
 *   2 = Immediate kill (AppExitManager)
 *   other = Kill app (ExitConfirmHelper)
 */
public final class HeroSlideOrKillRunnable implements Runnable {
    public final int mode;
    public HeroSlideOrKillRunnable(int mode) { this.mode = mode; }
    
    @Override public void run() {
        // Mode 2 and the default run the same kill sequence and differ only in their log tag and
        // message text.
        switch (mode) {
            case 0: HeroSlideTrailerEngine.INSTANCE.onSoundActivated(); break;
            case 1: HeroSlideTrailerEngine.INSTANCE.onTrailerEnded(); break;
            case 2: {
                try {
                    Log.d("AppExitManager", "IMMEDIATE KILL: Killing process NOW");
                    // Kills the current process by its own pid first; System.exit follows in case
                    // the process is still running afterwards.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    // The catch takes any Exception, so this exception, and any failure from the
                    // calls above, is logged under the same tag instead of propagating.
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                } catch (Exception e) {
                    Log.e("AppExitManager", "IMMEDIATE KILL: Error killing process: " + e.getMessage());
                }
                break;
            }
            default: {
                try {
                    Log.d("ExitConfirmHelper", "KILL APP: Killing process NOW");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                } catch (Exception e) {
                    Log.e("ExitConfirmHelper", "KILL APP: Error killing process: " + e.getMessage());
                }
                break;
            }
        }
    }
}
