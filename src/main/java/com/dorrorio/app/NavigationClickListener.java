/*
 * Sends a click to a static handler by type: the catch-up mini player's expand (0) and close (1),
 * the live TV header (2), and the TV shows logo for any other value.
 */
package com.dorrorio.app;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final int type;

    public NavigationClickListener(int type) {
        this.type = type;
    }

    @Override public void onClick(View v) {
        switch (type) {
            case 0: CatchUpActivity.onMiniPlayerExpandClick(v); break;
            case 1: CatchUpActivity.onMiniPlayerCloseClick(v); break;
            case 2: LiveTvActivity.onHeaderViewClick(v); break;
            default: TvShowsActivity.onBottomNavLogoClicked(v); break;
        }
    }
}
