/*
 * Forwards a checked-state change on the settings screen to a static handler chosen by type. The
 * handler also receives the activity, the panel captured at construction and the button itself.
 */
package com.dorrorio.app;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Checked-change listener for SettingsActivity.
 *
 * Type 0 = onParentalEnabledChanged
 * Type 1 = onTimeLimitsChanged
 * Other = onProxyToggled
 */
public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final SettingsActivity activity;
    /**
     * The layout passed to whichever handler runs; this class neither reads nor changes it.
     */
    public final LinearLayout panel;

    public SettingsCheckedListener(SettingsActivity activity, LinearLayout panel, int type) {
        this.activity = activity;
        this.panel = panel;
        this.type = type;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (type) {
            case 0:
                SettingsActivity.onParentalEnabledChanged(activity,panel,buttonView,isChecked);
                break;
            case 1:
                SettingsActivity.onTimeLimitsChanged(activity,panel,buttonView,isChecked);
                break;
            default:
                SettingsActivity.onProxyToggled(activity,panel,buttonView,isChecked);
                break;
        }
    }
}
