/*
 * Carries an activity, two ints and a case index so one View.OnFocusChangeListener type can
 * forward focus changes to either a MoviesActivity hero-banner handler or a PlayerActivity
 * audio-track handler, passing both ints and the focus flag through unchanged.
 */
package com.dorrorio.app;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Routes a focus change, with two captured values, to the Movies or Player
// activity handler chosen by caseIndex.
public final class ActivityFocusListener implements View.OnFocusChangeListener {
    public final int caseIndex;
    public final AppCompatActivity activity;
    /**
     * Passed as the first int to whichever handler runs, ahead of secondValue, so the
     * constructor's argument order has to match the handler's.
     */
    public final int firstValue;
    public final int secondValue;

    public ActivityFocusListener(AppCompatActivity activity, int firstValue, int secondValue, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (caseIndex) {
            case 0:
                MoviesActivity.onHeroBannerFocusChanged((MoviesActivity) activity, firstValue, secondValue, view, hasFocus);
                break;
            // Any caseIndex other than 0, negative ones included, lands here, and the cast
            // requires the activity to be a PlayerActivity or it throws ClassCastException.
            default:
                PlayerActivity.onAudioTrackItemFocusChange((PlayerActivity) activity, firstValue, secondValue, view, hasFocus);
                break;
        }
    }
}
