/*
 * Passes a focus change on a settings view, together with the activity captured at construction,
 * to one of six static SettingsActivity handlers.
 */
package com.dorrorio.app;

import android.view.View;

/**
 * Focus listener that forwards to one of SettingsActivity's focus handlers, chosen by type.
 */
public final class SettingsFocusListener implements View.OnFocusChangeListener {
    public final int type;
    public final SettingsActivity activity;

    public SettingsFocusListener(SettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Types 0 to 4 pick the card, account, account button, option and plan handlers in that
        // order. Type 5 and every other value go to the payment handler, so type 7, for example,
        // behaves like type 5.
        switch (type) {
            case 0:
                SettingsActivity.onCardFocusChanged(activity,v,hasFocus);
                break;
            case 1:
                SettingsActivity.onAccountFocusChanged(activity,v,hasFocus);
                break;
            case 2:
                SettingsActivity.onAccountButtonFocusChanged(activity,v,hasFocus);
                break;
            case 3:
                SettingsActivity.onOptionFocusChanged(activity,v,hasFocus);
                break;
            case 4:
                SettingsActivity.onPlanFocusChanged(activity,v,hasFocus);
                break;
            default:
                SettingsActivity.onPaymentFocusChanged(activity,v,hasFocus);
                break;
        }
    }
}
