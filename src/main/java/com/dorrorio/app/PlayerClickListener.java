/*
 * Turns a click on a player control into a call to a static PlayerActivity handler. The handler
 * receives the activity captured at construction and the clicked view.
 */
package com.dorrorio.app;

import android.view.View;

/**
 * Click listener that forwards to PlayerActivity.
 *
 * Types:
 *   0 = onPlayPauseClick(v)
 *   1 = onRewindClick(v)
 *   2 = onFastForwardClick(v)
 *   3 = onAudioTrackButtonClick(v)
 *   other = onRetryClick(v)
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int type;

    public PlayerClickListener(PlayerActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Only codes 0 to 3 are matched; 4, negatives and any larger value all call the retry
        // handler.
        switch (type) {
            case 0: PlayerActivity.onPlayPauseClick(activity,v);
                break;
            case 1: PlayerActivity.onRewindClick(activity,v);
                break;
            case 2: PlayerActivity.onFastForwardClick(activity,v);
                break;
            case 3: PlayerActivity.onAudioTrackButtonClick(activity,v);
                break;
            default: PlayerActivity.onRetryClick(activity,v);
                break;
        }
    }
}
