/*
 * Routes key events from LiveTvActivity lists to a static handler picked by type. It returns that
 * handler's result, which tells Android whether the key was consumed.
 */
package com.dorrorio.app;

import android.view.KeyEvent;
import android.view.View;

public final class LiveTvKeyListener implements View.OnKeyListener {
    public final int type;
    public final LiveTvActivity activity;

    public LiveTvKeyListener(int type, LiveTvActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (type) {
            case 0: return LiveTvActivity.onChannelListKey(activity, v, keyCode, event);
            case 1: return LiveTvActivity.onCategoryListKey(activity, v, keyCode, event);
            // Any type other than 0 or 1 lands here.
            default: return LiveTvActivity.CategoryAdapter.onCategoryKey(activity, v, keyCode, event);
        }
    }
}
