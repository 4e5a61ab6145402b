package com.dorrorio.app;

import android.view.View;

// Routes a click to the MoviesActivity handler chosen by caseIndex.
public final class MoviesClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final MoviesActivity activity;

    public MoviesClickListener(MoviesActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Any index other than 0 and 1 runs the search-nav handler, so a new button needs its own
        // case before the default.
        switch (caseIndex) {
            case 0:
                MoviesActivity.onCloseSearchClick(activity, view);
                break;
            case 1:
                MoviesActivity.onHeroBannerToggleClick(activity, view);
                break;
            default:
                MoviesActivity.onSearchNavClick(activity, view);
                break;
        }
    }
}
