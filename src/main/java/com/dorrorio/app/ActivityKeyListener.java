/*
 * Lets one View.OnKeyListener type forward key events to the Home, Movies or TvShows activity,
 * returning the handler's boolean so the framework learns whether the key was consumed.
 */
package com.dorrorio.app;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

// Routes a key event to the Home, Movies or TvShows activity handler chosen
// by caseIndex.
public final class ActivityKeyListener implements View.OnKeyListener {
    public final int caseIndex;
    public final AppCompatActivity activity;

    public ActivityKeyListener(AppCompatActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Index 0 casts to HomeActivity, 1 to MoviesActivity and every other value to
        // TvShowsActivity; an activity of the wrong type throws ClassCastException at the cast.
        switch (caseIndex) {
            case 0:
                return HomeActivity.handleKeyEvent((HomeActivity) activity, view, keyCode, event);
            case 1:
                return MoviesActivity.onSearchInputKey((MoviesActivity) activity, view, keyCode, event);
            default:
                return TvShowsActivity.onSearchInputKey((TvShowsActivity) activity, view, keyCode, event);
        }
    }
}
