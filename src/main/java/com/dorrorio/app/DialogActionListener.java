/*
 * Serves as a DialogInterface.OnClickListener for dialogs in two activities, forwarding the dialog
 * and the clicked button index to the handler chosen by caseIndex.
 */
package com.dorrorio.app;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

// Routes a dialog button click to LoginActivity or PlaylistDownloadActivity,
// depending on caseIndex.
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final AppCompatActivity activity;

    public DialogActionListener(AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (caseIndex) {
            case 0:
                LoginActivity.onFallbackItemClicked((LoginActivity) activity, dialog, which);
                break;
            // Any index other than 0 casts the activity to PlaylistDownloadActivity, so the
            // constructor must receive that activity type for such indices or the cast throws.
            default:
                PlaylistDownloadActivity.onDisconnectOkClicked((PlaylistDownloadActivity) activity, dialog, which);
                break;
        }
    }
}
