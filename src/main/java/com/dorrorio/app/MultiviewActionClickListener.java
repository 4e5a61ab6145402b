/*
 * Forwards a click, together with an int captured when the listener was built, to a
 * MultiviewActivity handler or to PlayerActivity's audio-track item handler, so one class can
 * serve many tiles or rows that differ only by that int.
 */
package com.dorrorio.app;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Routes a click, with a captured index, to the Multiview or Player activity
// handler chosen by caseIndex.
public final class MultiviewActionClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final AppCompatActivity activity;
    public final int value;

    public MultiviewActionClickListener(AppCompatActivity activity, int value, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 3 cast the activity to MultiviewActivity; any other, e.g. 4, casts to
        // PlayerActivity. Default sits before case 0 but only runs when no label matches.
        switch (caseIndex) {
            case 1:
                MultiviewActivity.onPlusButtonClick((MultiviewActivity) activity, value, view);
                break;
            case 2:
                MultiviewActivity.onContainerClick((MultiviewActivity) activity, value, view);
                break;
            case 3:
                MultiviewActivity.onPlayerClick((MultiviewActivity) activity, value, view);
                break;
            default:
                PlayerActivity.onAudioTrackItemClick((PlayerActivity) activity, value, view);
                break;
            case 0:
                MultiviewActivity.onPlaceholderClick((MultiviewActivity) activity, value, view);
                break;
        }
    }
}
