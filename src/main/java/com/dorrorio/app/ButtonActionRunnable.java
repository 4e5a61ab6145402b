/*
 * Defers an action on a Button until the runnable runs. When type is 0 the button goes to
 * BlockedScreenActivity; for any other type it goes to DisclaimerDialogFragment.
 */
package com.dorrorio.app;

import android.widget.Button;

/**
 * Runnable that hands a Button to BlockedScreenActivity (type 0)
 * or DisclaimerDialogFragment (other types).
 */
public final class ButtonActionRunnable implements Runnable {
    public final Button button;
    public final int type;

    public ButtonActionRunnable(Button button, int type) {
        this.button = button;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                BlockedScreenActivity.focusButton(button);
                break;
            default:
                DisclaimerDialogFragment.refreshEnterButton(button);
                break;
        }
    }
}
