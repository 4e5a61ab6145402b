/*
 * Lets one View.OnClickListener type serve the buttons of a DetailActivity, each instance fixed at
 * construction to one handler by its case index.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click to the DetailActivity handler chosen by caseIndex.
public final class DetailClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final DetailActivity activity;

    public DetailClickListener(DetailActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                DetailActivity.onCloseClicked(activity, view);
                break;
            case 1:
                DetailActivity.onWatchNowClicked(activity, view);
                break;
            // Case labels need not be in numeric order: 3 maps to download and 2 to favorites, so
            // an index follows its label, not its position in the switch.
            case 3:
                DetailActivity.onDownloadClicked(activity, view);
                break;
            case 2:
                DetailActivity.onAddToFavoritesClicked(activity, view);
                break;
            // Every index outside 0 to 3, such as 4 or -1, runs the mark-not-watched handler.
            default:
                DetailActivity.onMarkNotWatchedClicked(activity, view);
                break;
        }
    }
}
