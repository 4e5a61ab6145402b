/*
 * Packages a LiveTvActivity and an ExoPlayer as a Runnable for one of six player tasks. Cases 0
 * and 1 re-attach the player to the activity's PlayerView only when the activity is still alive,
 * the view shows no player and a player was captured; the other cases delegate to static
 * LiveTvActivity methods.
 */
package com.dorrorio.app;

import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

// Runs the LiveTvActivity player task chosen by caseIndex; cases 0 and 1
// re-attach the player to the view if it was detached.
public final class LiveTvPlayerRunnable implements Runnable {
    public final int caseIndex;
    public final LiveTvActivity activity;
    public final ExoPlayer player;

    public LiveTvPlayerRunnable(LiveTvActivity activity, ExoPlayer player, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                // Skipping a finishing or destroyed activity keeps a late run from touching the
                // views of an activity that is going away.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    PlayerView view = activity.playerView;
                    // If playerView is null the ternary yields null and the test passes, so the
                    // field is read again before setPlayer to avoid a NullPointerException.
                    if ((view != null ? view.getPlayer() : null) == null && player != null) {
                        Log.d("LiveTvActivity", "[BLACK_SCREEN_FIX] Re-attaching player after first layout pass");
                        if (activity.playerView != null) {
                            activity.playerView.setPlayer(player);
                        }
                    }
                }
                break;
            case 1:
                // Same guard as case 0; only the log text differs, so both cases behave
                // identically.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    PlayerView view = activity.playerView;
                    if ((view != null ? view.getPlayer() : null) == null && player != null) {
                        Log.d("LiveTvActivity", "[BLACK_SCREEN_FIX] Re-attaching player after 300ms (reparented surface recovery)");
                        if (activity.playerView != null) {
                            activity.playerView.setPlayer(player);
                        }
                    }
                }
                break;
            case 2:
                LiveTvActivity.exitFullscreen(activity, player);
                break;
            case 3:
                LiveTvActivity.minimizePlayerWith(activity, player);
                break;
            case 4:
                LiveTvActivity.expandPlayerTo(activity, player);
                break;
            default:
                LiveTvActivity.handlePlayerCallback(activity, player);
                break;
        }
    }
}
