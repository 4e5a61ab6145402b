/*
 * Forwards a click to one of four static handlers spread over three screens. A single untyped
 * target is cast to whatever class the chosen type expects.
 */
package com.dorrorio.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Click listener shared by BlockedScreenActivity, DisclaimerDialogFragment and SettingsActivity.
 *
 * Types:
 *   0 = BlockedScreenActivity.exitApp(activity, v)
 *   1 = DisclaimerDialogFragment.onCheckBoxClicked(checkBox, v)
 *   2 = DisclaimerDialogFragment.onEnterClicked(fragment, v)
 *   other = SettingsActivity.onTestConnectionClicked(textView, v)
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int type;
    /**
     * Must match the type: a BlockedScreenActivity for 0, a CheckBox for 1, a
     * DisclaimerDialogFragment for 2 and a TextView otherwise. A target of the wrong class fails
     * with ClassCastException at click time.
     */
    public final Object target;  // BlockedScreenActivity, CheckBox, DisclaimerDialogFragment or TextView

    public DialogClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                BlockedScreenActivity.exitApp((BlockedScreenActivity)target,v);
                break;
            case 1:
                DisclaimerDialogFragment.onCheckBoxClicked((CheckBox)target,v);
                break;
            case 2:
                DisclaimerDialogFragment.onEnterClicked((DisclaimerDialogFragment)target,v);
                break;
            default:
                SettingsActivity.onTestConnectionClicked((TextView)target,v);
                break;
        }
    }
}
