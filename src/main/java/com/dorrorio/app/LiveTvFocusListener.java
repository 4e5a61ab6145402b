/*
 * Forwards focus changes inside LiveTvActivity to one of three static handlers. Each is given the
 * activity captured at construction together with the view and the focus flag.
 */
package com.dorrorio.app;

import android.view.View;

/**
 * Focus listener for LiveTvActivity.
 *
 * Type 0 = onViewFocusChanged(activity, v, hasFocus)
 * Type 1 = bridgeSynchronizedScrolling(activity, v, hasFocus)
 * Other = CategoryAdapter.forwardFocus(activity, v, hasFocus)
 */
public final class LiveTvFocusListener implements View.OnFocusChangeListener {
    public final int type;
    public final LiveTvActivity activity;

    public LiveTvFocusListener(int type, LiveTvActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only 0 and 1 are matched explicitly; any other value, such as 2 or -1, goes to the
        // category adapter's forwarding handler.
        switch (type) {
            case 0:
                LiveTvActivity.onViewFocusChanged(activity,v,hasFocus);
                break;
            case 1:
                LiveTvActivity.bridgeSynchronizedScrolling(activity,v,hasFocus);
                break;
            default:
                LiveTvActivity.CategoryAdapter.forwardFocus(activity, v, hasFocus);
                break;
        }
    }
}
