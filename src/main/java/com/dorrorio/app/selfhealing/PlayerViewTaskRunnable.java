/*
 * Reattaches an ExoPlayer to a PlayerView later, as a Runnable, routing the pair to either the
 * mini-player or the full-screen surface reattach routine.
 */
package com.dorrorio.app.selfhealing;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public final class PlayerViewTaskRunnable implements Runnable {

    public PlayerViewTaskRunnable(PlayerView view, ExoPlayer player, int mode) {
        this.mode = mode;
        this.view = view;
        this.player = player;
    }

    public final int mode;
    public final PlayerView view;
    public final ExoPlayer player;

    @Override
    public final void run() {
        // Mode 0 targets the mini surface; all other modes use the full-screen surface, so any
        // non-zero value selects full screen.
        switch (mode) {
            case 0: {
                CatchUpMiniPlayerEngine.reattachMiniSurface(view, player);
                return;
            }
            default: {
                CatchUpMiniPlayerEngine.reattachFullScreenSurface(view, player);
            }
        }
    }
}
