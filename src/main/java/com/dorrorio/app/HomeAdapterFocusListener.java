/*
 * Forwards focus changes on home-screen list items to the focus handler of one of nine adapters,
 * chosen by caseIndex. Each handler receives the same HomeActivity, the focused view and the focus
 * flag, whether it is nested in HomeActivity or a separate adapter class.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a focus change to the HomeActivity adapter handler chosen by
// caseIndex.
public final class HomeAdapterFocusListener implements View.OnFocusChangeListener {
    public final int caseIndex;
    public final HomeActivity activity;

    public HomeAdapterFocusListener(HomeActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (caseIndex) {
            case 0:
                HomeActivity.IptvMovieAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 1:
                HomeActivity.LiveTvAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 2:
                HomeActivity.M3ULiveAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 3:
                HomeActivity.M3USeriesAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 4:
                HomeActivity.M3UVodAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            // Cases 5 to 7 call adapter classes outside HomeActivity but still pass the
            // HomeActivity instance.
            case 5:
                SeriesAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 6:
                TmdbMovieAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            case 7:
                TmdbTvAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
            // Index 8 and every unmatched value, negatives included, reach the VOD adapter
            // handler.
            default:
                HomeActivity.VodAdapter.onItemFocusChanged(activity, view, hasFocus);
                break;
        }
    }
}
