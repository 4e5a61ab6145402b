/*
 * Lets one CompoundButton.OnCheckedChangeListener type serve every switch on the settings screen,
 * from debugging and playback options through EPG display, parental blocks and home-screen display
 * to network options. Each instance is bound by its case index to one SettingsActivity handler,
 * which receives the button and its new checked state.
 */
package com.dorrorio.app;

import android.widget.CompoundButton;

// Routes a toggle change to the SettingsActivity handler chosen by caseIndex.
public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int caseIndex;
    public final SettingsActivity activity;

    public SettingsToggleListener(SettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Labels 0 to 24 each appear once but in no numeric order, so find an index by its label;
        // e.g. 2 is auto-clear history, listed near the end.
        switch (caseIndex) {
            case 0:
                SettingsActivity.onDebugModeChanged(activity, button, isChecked);
                break;
            case 1:
                SettingsActivity.onPerfStatsChanged(activity, button, isChecked);
                break;
            // Network switches sit at the top of the range: 23 is SSL verification and 24 is IPv6.
            case 24:
                SettingsActivity.onIpv6Changed(activity, button, isChecked);
                break;
            case 23:
                SettingsActivity.onSslVerificationChanged(activity, button, isChecked);
                break;
            case 3:
                SettingsActivity.onDeinterlacingChanged(activity, button, isChecked);
                break;
            case 4:
                SettingsActivity.onFrameDropChanged(activity, button, isChecked);
                break;
            case 5:
                SettingsActivity.onAutoSyncChanged(activity, button, isChecked);
                break;
            case 6:
                SettingsActivity.onSkipUnavailableChanged(activity, button, isChecked);
                break;
            case 7:
                SettingsActivity.onEpgStartupChanged(activity, button, isChecked);
                break;
            case 8:
                SettingsActivity.onEpgProgressChanged(activity, button, isChecked);
                break;
            case 9:
                SettingsActivity.onEpgDescriptionChanged(activity, button, isChecked);
                break;
            // 14 is auto-delete, listed ahead of the block switches 10 to 13.
            case 14:
                SettingsActivity.onAutoDeleteChanged(activity, button, isChecked);
                break;
            case 10:
                SettingsActivity.onBlockAdultChanged(activity, button, isChecked);
                break;
            case 11:
                SettingsActivity.onBlockLiveTvChanged(activity, button, isChecked);
                break;
            case 12:
                SettingsActivity.onBlockMoviesChanged(activity, button, isChecked);
                break;
            case 13:
                SettingsActivity.onBlockSeriesChanged(activity, button, isChecked);
                break;
            case 15:
                SettingsActivity.onShowFavoritesChanged(activity, button, isChecked);
                break;
            case 2:
                SettingsActivity.onAutoClearHistoryChanged(activity, button, isChecked);
                break;
            case 16:
                SettingsActivity.onRecentWatchedChanged(activity, button, isChecked);
                break;
            case 17:
                SettingsActivity.onChannelNumbersChanged(activity, button, isChecked);
                break;
            case 18:
                SettingsActivity.onHdBadgeChanged(activity, button, isChecked);
                break;
            // Playback switches run 19 to 22, and volume normalization has no label, so it is
            // reached only through the default.
            case 19:
                SettingsActivity.onExoPlayerChanged(activity, button, isChecked);
                break;
            case 20:
                SettingsActivity.onHardwareDecodingChanged(activity, button, isChecked);
                break;
            case 21:
                SettingsActivity.onSubtitlesChanged(activity, button, isChecked);
                break;
            case 22:
                SettingsActivity.onSurroundSoundChanged(activity, button, isChecked);
                break;
            // Index 25 and any other unmatched value, negatives included, toggle volume
            // normalization, so a new switch needs its own label.
            default:
                SettingsActivity.onVolumeNormChanged(activity, button, isChecked);
                break;
        }
    }
}
