/*
 * Holds an int and a TextureView so that a VOD surface check can run later; mode 0 runs the
 * post-reattach check, every other mode the stage-2 timeout.
 */
package com.dorrorio.app.selfhealing;

import android.view.TextureView;

public final class TextureViewIntTaskRunnable implements Runnable {

    /**
     * The surface is stored as passed; nothing in this class checks it for null.
     */
    public TextureViewIntTaskRunnable(int value, TextureView surface, int mode) {
        this.mode = mode;
        this.value = value;
        this.surface = surface;
    }

    public final int mode;
    public final int value;
    public final TextureView surface;

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                VodStabilityEngine.afterReattachCheck(value, surface);
                return;
            }
            default: {
                VodStabilityEngine.onStage2Timeout(value, surface);
            }
        }
    }
}
