/*
 * Packages a Context with a mode so that either the integrity checks or the VPN check can run
 * later as a Runnable, for example on a handler or executor.
 */
package com.dorrorio.app.security;

import android.content.Context;

import com.dorrorio.app.util.DeviceCapabilityManager;

public final class ContextTaskRunnable implements Runnable {

    public ContextTaskRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public final int mode;
    public final Context context;

    @Override
    public final void run() {
        // Mode 0 runs the integrity checks; every other value runs the VPN check, so an unexpected
        // mode quietly does the VPN check.
        switch (mode) {
            case 0: {
                RuntimeIntegrityMonitor$start$tick$1.runChecks(context);
                return;
            }
            default: {
                DeviceCapabilityManager.checkVpnActive(context);
            }
        }
    }
}
