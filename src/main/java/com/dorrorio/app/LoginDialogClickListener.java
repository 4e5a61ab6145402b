package com.dorrorio.app;

import android.content.DialogInterface;

// Routes a dialog button click to the static LoginActivity cancel handler
// chosen by caseIndex.
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int caseIndex;

    /**
     * No activity is captured; both handlers are static and get only the dialog and the which
     * value.
     */
    public LoginDialogClickListener(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (caseIndex) {
            case 0:
                LoginActivity.onManualPathCancelClicked(dialog, which);
                break;
            default:
                LoginActivity.onFallbackCancelClicked(dialog, which);
                break;
        }
    }
}
