/*
 * Forwards a view click, with the activity given at construction, to one of CatchUpActivity's
 * static handlers named for play, back and retry, picked by the fixed type code.
 */
package com.dorrorio.app;

import android.view.View;

public final class CatchUpButtonClickListener implements View.OnClickListener {
    /**
     * Final and set once, so one listener always routes to the same handler.
     */
    public final int type;
    public final CatchUpActivity activity;

    public CatchUpButtonClickListener(CatchUpActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only 0 and 1 are named. Every other value runs the retry handler.
        switch (type) {
            case 0: CatchUpActivity.onPlayButtonClick(activity, v); break;
            case 1: CatchUpActivity.onBackButtonClick(activity, v); break;
            default: CatchUpActivity.onRetryButtonClick(activity, v); break;
        }
    }
}
