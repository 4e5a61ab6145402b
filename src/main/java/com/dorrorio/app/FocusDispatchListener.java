/*
 * Sends a focus change to a static handler picked by type: 0 and 1 for movie and TV cards, 2 for
 * series cards, and any other value for the update screen's button. Only the type is stored.
 */
package com.dorrorio.app;

import android.view.View;

public final class FocusDispatchListener implements View.OnFocusChangeListener {
    public final int type;

    public FocusDispatchListener(int type) {
        this.type = type;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0: TmdbMovieAdapter.onCardFocusChange(v, hasFocus); break;
            case 1: TmdbTvAdapter.onCardFocusChange(v, hasFocus); break;
            case 2: TvShowsActivity.M3USeriesAdapter.onCardFocusChange(v, hasFocus); break;
            default: UpdateActivity.onButtonFocusChange(v, hasFocus); break;
        }
    }
}
