/*
 * Shares one View.OnFocusChangeListener type among the search adapters of four activities; each
 * instance keeps the ImageView of its row and passes it, with the focused view and focus flag, to
 * the chosen handler.
 */
package com.dorrorio.app;

import android.view.View;
import android.widget.ImageView;

// Routes a focus change on a search result to the adapter handler chosen by
// caseIndex, passing the captured image view.
public final class SearchAdapterFocusListener implements View.OnFocusChangeListener {
    public final int caseIndex;
    public final ImageView image;

    public SearchAdapterFocusListener(ImageView image, int caseIndex) {
        this.caseIndex = caseIndex;
        this.image = image;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (caseIndex) {
            case 0:
                HomeActivity.GlobalSearchAdapter.onItemFocusChanged(image, view, hasFocus);
                break;
            case 1:
                LiveTvActivity.SearchResultAdapter.animateFocusChange(image, view, hasFocus);
                break;
            case 2:
                MoviesActivity.MovieSearchAdapter.onSearchFocusChanged(image, view, hasFocus);
                break;
            // Index 3 and any other unmatched value use the TV-show adapter handler.
            default:
                TvShowsActivity.TvShowSearchAdapter.onFocusChange(image, view, hasFocus);
                break;
        }
    }
}
