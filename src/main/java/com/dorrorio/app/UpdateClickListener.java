/*
 * Forwards a click on the update screen to a static UpdateActivity handler along with the activity
 * captured at construction. Only type 0 reaches the action handler; every other value, not just 1,
 * acts as back.
 */
package com.dorrorio.app;

import android.view.View;

/**
 * Click listener for UpdateActivity.
 *
 * Type 0: action button click
 * Other: back button click
 */
public final class UpdateClickListener implements View.OnClickListener {
    public final UpdateActivity activity;
    public final int type;

    public UpdateClickListener(UpdateActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                UpdateActivity.onActionButtonClick(activity,v);  
                break;
            default:
                UpdateActivity.onBackButtonClick(activity,v);
                break;
        }
    }
}
