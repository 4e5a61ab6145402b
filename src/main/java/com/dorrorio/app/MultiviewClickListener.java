/*
 * Lets one View.OnClickListener type serve MultiviewActivity's layout pickers, change-layout
 * button, screen-option buttons and channel close, each instance bound to one handler by its case
 * index.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the MultiviewActivity handler chosen by caseIndex.
public final class MultiviewClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final MultiviewActivity activity;

    public MultiviewClickListener(MultiviewActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            // Indices 4 to 7 are the screen-option actions and 8 hides the options overlay, each
            // passing the clicked view along.
            case 0:
                MultiviewActivity.onPick2Click(activity, view);
                break;
            case 1:
                MultiviewActivity.onPick3Click(activity, view);
                break;
            case 2:
                MultiviewActivity.onPick4Click(activity, view);
                break;
            case 3:
                MultiviewActivity.onChangeLayoutClick(activity, view);
                break;
            case 4:
                MultiviewActivity.onOptionFullScreenClick(activity, view);
                break;
            case 5:
                MultiviewActivity.onOptionPlayPauseClick(activity, view);
                break;
            case 6:
                MultiviewActivity.onOptionChangeChannelClick(activity, view);
                break;
            case 7:
                MultiviewActivity.onOptionClearClick(activity, view);
                break;
            case 8:
                MultiviewActivity.hideScreenOptionsOverlay(activity, view);
                break;
            // Index 9 and any unmatched value close a channel, so a wrong index runs the close
            // handler rather than nothing.
            default:
                MultiviewActivity.onChannelCloseClick(activity, view);
                break;
        }
    }
}
