/*
 * Lets one View.OnClickListener type serve the login screen's tabs, file picker, password toggle,
 * save toggles and login buttons, each instance bound to one LoginActivity handler by its case
 * index.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the LoginActivity handler chosen by caseIndex.
public final class LoginClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Tab indices are 0 for Xtream, 4 for VOD API, 5 for M3U URL and 6 for M3U file; the
        // matching login attempts are 11, the default, 1 and 2.
        switch (caseIndex) {
            case 0:
                LoginActivity.onXtreamTabClicked(activity, view);
                break;
            case 1:
                LoginActivity.onAttemptM3uUrlLogin(activity, view);
                break;
            case 2:
                LoginActivity.onAttemptM3uFileLogin(activity, view);
                break;
            case 3:
                LoginActivity.onSelectFileClicked(activity, view);
                break;
            case 4:
                LoginActivity.onVodApiTabClicked(activity, view);
                break;
            case 5:
                LoginActivity.onM3uUrlTabClicked(activity, view);
                break;
            case 6:
                LoginActivity.onM3uFileTabClicked(activity, view);
                break;
            case 7:
                LoginActivity.onTogglePasswordClicked(activity, view);
                break;
            case 8:
                LoginActivity.onSaveXtreamToggled(activity, view);
                break;
            case 9:
                LoginActivity.onSaveM3uUrlToggled(activity, view);
                break;
            case 10:
                LoginActivity.onSaveM3uFileToggled(activity, view);
                break;
            case 11:
                LoginActivity.onAttemptXtreamLogin(activity, view);
                break;
            // Index 12 and any other unmatched value attempt the VOD API login, so an out-of-range
            // index starts a login rather than doing nothing.
            default:
                LoginActivity.onAttemptVodApiLogin(activity, view);
                break;
        }
    }
}
