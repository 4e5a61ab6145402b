/*
 * Lets one View.OnClickListener type serve the settings rows that pick a value from choices, from
 * playback buffers and quality through EPG, recording and appearance options to the DNS server.
 * Each instance holds the TextView that shows the row's current value and passes it, with the
 * activity and the clicked view, to the chosen handler.
 */
package com.dorrorio.app;

import android.view.View;
import android.widget.TextView;

// Routes a click to the SettingsActivity option handler chosen by caseIndex,
// passing the text view that shows the current value.
public final class SettingsTextClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SettingsActivity activity;
    public final TextView textView;

    public SettingsTextClickListener(SettingsActivity activity, TextView textView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        // Cases appear in no numeric order, but labels 0 to 21 each appear once; switch matching
        // ignores the order, so finding an index means finding its label, not counting positions.
        switch (caseIndex) {
            case 21:
                SettingsActivity.onDnsServerSelected(activity, textView, view);
                break;
            case 20:
                SettingsActivity.onBufferSizeSelected(activity, textView, view);
                break;
            case 19:
                SettingsActivity.onDefaultQualitySelected(activity, textView, view);
                break;
            case 18:
                SettingsActivity.onGridColumnsSelected(activity, textView, view);
                break;
            case 17:
                SettingsActivity.onAccentColorSelected(activity, textView, view);
                break;
            case 16:
                SettingsActivity.onLanguageSelected(activity, textView, view);
                break;
            case 15:
                SettingsActivity.onThemeSelected(activity, textView, view);
                break;
            case 14:
                SettingsActivity.onStorageLocationSelected(activity, textView, view);
                break;
            // Recording options use 10 for format, 11 for quality, 12 for pre-buffer and 13 for
            // post-buffer, though 11 is listed further down.
            case 10:
                SettingsActivity.onRecordingFormatSelected(activity, textView, view);
                break;
            case 12:
                SettingsActivity.onPreBufferSelected(activity, textView, view);
                break;
            case 13:
                SettingsActivity.onPostBufferSelected(activity, textView, view);
                break;
            case 5:
                SettingsActivity.onConnectionTimeoutSelected(activity, textView, view);
                break;
            case 9:
                SettingsActivity.onRatingLimitSelected(activity, textView, view);
                break;
            case 11:
                SettingsActivity.onRecordingQualitySelected(activity, textView, view);
                break;
            case 0:
                SettingsActivity.onOptionSelected(activity, textView, view);
                break;
            case 2:
                SettingsActivity.onRetryCountSelected(activity, textView, view);
                break;
            case 3:
                SettingsActivity.onRendererSelected(activity, textView, view);
                break;
            case 6:
                SettingsActivity.onEpgSourceSelected(activity, textView, view);
                break;
            case 7:
                SettingsActivity.onEpgRangeSelected(activity, textView, view);
                break;
            case 8:
                SettingsActivity.onEpgRefreshIntervalSelected(activity, textView, view);
                break;
            case 1:
                SettingsActivity.onPerformanceModeSelected(activity, textView, view);
                break;
            // Buffer settings are split: 4 is the minimum, 20 is the buffer size and the maximum
            // has no label of its own.
            case 4:
                SettingsActivity.onMinBufferSelected(activity, textView, view);
                break;
            // Index 22, the next free number, and every other unmatched value reach
            // onMaxBufferSelected, so a new option needs its own label before it can use 22 or
            // higher.
            default:
                SettingsActivity.onMaxBufferSelected(activity, textView, view);
                break;
        }
    }
}
