package com.dorrorio.app;

import android.view.View;

/**
 * Click listener that forwards to one of TvShowsActivity's click handlers,
 * chosen by type (0..9, anything else uses onNavExitClick).
 */
public final class TvShowsClickListener implements android.view.View.OnClickListener {
    public final TvShowsActivity activity;
    /**
     * Fixed at construction, so the same listener object always calls the same handler.
     */
    public final int type;

    public TvShowsClickListener(TvShowsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(android.view.View v) {
        // Choose a type from this table. Values above 9 and negatives reach the default.
        switch (type) {
            // Codes 0 to 8 each open a navigation destination or run a screen action, and 9 closes
            // the search. The exit handler sits on the default branch, so a mistyped code exits
            // the screen instead of doing nothing.
            case 0: TvShowsActivity.onNavLiveTvClick(activity,v);
                break;
            case 1: TvShowsActivity.onNavCatchUpClick(activity,v);
                break;
            case 2: TvShowsActivity.onNavFavoritesClick(activity,v);
                break;
            case 3: TvShowsActivity.onNavHomeClick(activity,v);
                break;
            case 4: TvShowsActivity.onNavMoviesClick(activity,v);
                break;
            case 5: TvShowsActivity.onNavUpdateClick(activity,v);
                break;
            case 6: TvShowsActivity.onBottomNavSettingsClicked(activity,v);
                break;
            case 7: TvShowsActivity.onNavSearchClick(activity,v);
                break;
            case 8: TvShowsActivity.onNavMultiviewClick(activity,v);
                break;
            case 9: TvShowsActivity.onCloseSearchClick(activity,v);
                break;
            default: TvShowsActivity.onNavExitClick(activity,v);
                break;
        }
    }
}
