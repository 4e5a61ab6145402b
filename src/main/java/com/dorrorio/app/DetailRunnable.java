/*
 * Posted work that asks a DetailActivity to lay out its seasons list when type is 0, or its
 * episodes list for any other value. The activity is captured at construction and passed to the
 * static request method.
 */
package com.dorrorio.app;

/**
 * Runnable for DetailActivity.
 *
 * Type 0 = requestSeasonsLayout(activity)
 * Other = requestEpisodesLayout(activity)
 */
public final class DetailRunnable implements Runnable {
    public final int type;
    public final DetailActivity activity;

    public DetailRunnable(DetailActivity activity,int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                DetailActivity.requestSeasonsLayout(activity);
                break;
            default:
                DetailActivity.requestEpisodesLayout(activity);
                break;
        }
    }
}
