/*
 * Posted work for TvShowsActivity that runs the hero banner expansion when type is 0, and the
 * search request handler for any other type.
 */
package com.dorrorio.app;

public final class TvShowsRunnable implements Runnable {
    public final TvShowsActivity activity;
    public final int type; // 0=expand, 1=onSearch
    
    public TvShowsRunnable(TvShowsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }
    
    @Override public void run() {
        if (type == 0) TvShowsActivity.runHeroBannerExpansion(activity);
        else TvShowsActivity.onSearchRequested(activity);
    }
}
