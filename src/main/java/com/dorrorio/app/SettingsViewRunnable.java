/*
 * Packages a view and a SettingsActivity as a Runnable that calls one of three focus handlers,
 * passing the view first.
 */
package com.dorrorio.app;

import android.view.View;

// Runs the SettingsActivity focus task chosen by caseIndex for the given view.
public final class SettingsViewRunnable implements Runnable {
    public final int caseIndex;
    public final SettingsActivity activity;
    public final View view;

    public SettingsViewRunnable(View view, SettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = view;
        this.activity = activity;
    }

    /**
     * Shorthand for case 0, so instances built this way always run onSectionFocusRequested.
     */
    public SettingsViewRunnable(View view, SettingsActivity activity) {
        this.caseIndex = 0;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                SettingsActivity.onSectionFocusRequested(view, activity);
                break;
            case 1:
                SettingsActivity.onFocusDownInContent(view, activity);
                break;
            // Index 2 and any other value except 0 and 1 move focus up.
            default:
                SettingsActivity.onFocusUpInContent(view, activity);
                break;
        }
    }
}
