/*
 * Lets one View.OnClickListener type serve the home screen's navigation buttons, each instance
 * bound at construction to one HomeActivity handler by its case index.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the HomeActivity handler chosen by caseIndex.
public final class HomeClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 9 map one-to-one to the handlers below; renumbering a case moves every
        // button built with that number to a different action.
        switch (caseIndex) {
            case 0:
                HomeActivity.onLiveTvClicked(activity, view);
                break;
            case 1:
                HomeActivity.onMoviesClicked(activity, view);
                break;
            case 2:
                HomeActivity.onTvShowsClicked(activity, view);
                break;
            case 3:
                HomeActivity.onFavoritesClicked(activity, view);
                break;
            case 4:
                HomeActivity.onSettingsClicked(activity, view);
                break;
            case 5:
                HomeActivity.onMultiviewClicked(activity, view);
                break;
            case 6:
                HomeActivity.onSearchClicked(activity, view);
                break;
            case 7:
                HomeActivity.onRecordingsClicked(activity, view);
                break;
            case 8:
                HomeActivity.onExitClicked(activity, view);
                break;
            case 9:
                HomeActivity.onRefreshClicked(activity, view);
                break;
            // Index 10 and any other unmatched value open the profile handler, so a mistyped index
            // lands on profile rather than doing nothing.
            default:
                HomeActivity.onProfileClicked(activity, view);
                break;
        }
    }
}
