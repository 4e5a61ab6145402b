/*
 * Holds an ExoPlayer and, when run, either handles a stall timeout or restarts current playback
 * for it, picked by mode.
 */
package com.dorrorio.app.selfhealing;

import androidx.media3.exoplayer.ExoPlayer;

public final class ExoPlayerTaskRunnable implements Runnable {

    public ExoPlayerTaskRunnable(ExoPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    public final int mode;
    public final ExoPlayer player;

    @Override
    public final void run() {
        // Mode 0 is the stall-timeout path; any other mode restarts playback, so an unknown mode
        // is treated as a restart.
        switch (mode) {
            case 0: {
                CatchUpHealingEngine.onStallTimeout(player);
                return;
            }
            default: {
                CatchUpHealingEngine.restartCurrentPlayback(player);
            }
        }
    }
}
