package com.dorrorio.app;

import android.view.View;

/**
 * Click listener that forwards to one of TvShowsActivity's click handlers,
 * chosen by type (0..9, anything else uses onCreateSecondaryClicked).
 */
public final class TvShowsClickListener implements android.view.View.OnClickListener {
    public final TvShowsActivity activity;
    public final int type;

    public TvShowsClickListener(TvShowsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(android.view.View v) {
        // Case numbers do not follow the handler names: case 0 calls bottomNavClickFour and case 5
        // calls bottomNavClickTen. Choose a type from this table, not from a method name. Values
        // above 9 and negatives reach the default.
        switch (type) {
            case 0: TvShowsActivity.bottomNavClickFour(activity,v);
                break;
            case 1: TvShowsActivity.bottomNavClickFive(activity,v);
                break;
            case 2: TvShowsActivity.onBottomNavTertiaryClicked(activity,v);
                break;
            case 3: TvShowsActivity.onBottomNavItemClicked(activity,v);
                break;
            case 4: TvShowsActivity.onBottomNavSecondaryClicked(activity,v);
                break;
            case 5: TvShowsActivity.bottomNavClickTen(activity,v);
                break;
            case 6: TvShowsActivity.onBottomNavSettingsClicked(activity,v);
                break;
            case 7: TvShowsActivity.onBottomNavProfileClicked(activity,v);
                break;
            case 8: TvShowsActivity.handleNavigateClick(activity,v);
                break;
            case 9: TvShowsActivity.onCreateViewClicked(activity,v);
                break;
            default: TvShowsActivity.onCreateSecondaryClicked(activity,v);
                break;
        }
    }
}
