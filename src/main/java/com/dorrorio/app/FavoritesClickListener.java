/*
 * Lets one View.OnClickListener type drive the exit button and the four content filters of
 * FavoritesActivity, with the case index fixed when the listener is created.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the FavoritesActivity handler chosen by caseIndex.
public final class FavoritesClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final FavoritesActivity activity;

    public FavoritesClickListener(FavoritesActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 3 pick exit, all, live TV and movies; the default handles TV shows, so it
        // also catches 4 and any other value.
        switch (caseIndex) {
            case 0:
                FavoritesActivity.onNavExitClick(activity, view);
                break;
            case 1:
                FavoritesActivity.onFilterAllClick(activity, view);
                break;
            case 2:
                FavoritesActivity.onFilterLiveTvClick(activity, view);
                break;
            case 3:
                FavoritesActivity.onFilterMoviesClick(activity, view);
                break;
            default:
                FavoritesActivity.onFilterTvShowsClick(activity, view);
                break;
        }
    }
}
