/*
 * Captures an int, a TextureView and a label for six VOD surface recovery callbacks; run forwards
 * all three to the static handler selected by mode. Two constructors exist: one takes an explicit
 * mode, and the other is fixed to the navigation retry tick.
 */
package com.dorrorio.app.selfhealing;

import android.view.TextureView;

public final class TextureViewTaskRunnable implements Runnable {

    public TextureViewTaskRunnable(int value, TextureView surface, String label, int mode) {
        this.mode = mode;
        this.value = value;
        this.surface = surface;
        this.label = label;
    }

    public final int mode;
    public final int value;
    public final TextureView surface;
    public final String label;

    /**
     * Parameter order here is value, label, surface, with label and surface swapped relative to
     * the other constructor, and mode is fixed at 3 so the navigation retry tick runs.
     */
    public TextureViewTaskRunnable(int value, String label, TextureView surface) {
        this.mode = 3;
        this.value = value;
        this.label = label;
        this.surface = surface;
    }

    @Override
    public final void run() {
        // Modes 0 to 4 map to named handlers; 5 and any other value run the surface poll check.
        switch (mode) {
            case 0: {
                VodStabilityEngine.afterNudgeCheck(value, surface, label);
                return;
            }
            case 1: {
                VodStabilityEngine.onReattachTimeout(value, surface, label);
                return;
            }
            case 2: {
                VodStabilityEngine.onSafeRetryTimeout(value, surface, label);
                return;
            }
            case 3: {
                VodStabilityEngine.onNavigationRetryTick(value, surface, label);
                return;
            }
            case 4: {
                VodStabilityEngine.onNavigationVerifyTimeout(value, surface, label);
                return;
            }
            default: {
                VodStabilityEngine$startSurfaceAvailabilityAccelerator$pollRunnable$1.checkSurfaceAfterPoll(value, surface, label);
            }
        }
    }
}
