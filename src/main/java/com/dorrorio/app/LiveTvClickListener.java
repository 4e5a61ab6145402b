/*
 * Maps a click to one of eighteen static LiveTvActivity handlers. Each handler receives the
 * activity captured at construction along with the clicked view.
 */
package com.dorrorio.app;

import android.view.View;

public final class LiveTvClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final LiveTvActivity activity;
    
    public LiveTvClickListener(int type, LiveTvActivity activity) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public void onClick(android.view.View v) {
        // Codes 0 to 16 each select one handler. The value 17 and any value outside that range
        // close the overlay, so an unknown code acts as a close rather than being ignored.
        switch (type) {
            case 0: LiveTvActivity.onPlayerClick(activity, v); break;
            case 1: LiveTvActivity.onViewsButtonClick(activity, v); break;
            case 2: LiveTvActivity.onMenuButtonClick(activity, v); break;
            case 3: LiveTvActivity.onSearchButtonClick(activity, v); break;
            case 4: LiveTvActivity.onFavoriteButtonClick(activity, v); break;
            case 5: LiveTvActivity.onPreviewClick(activity, v); break;
            case 6: LiveTvActivity.onGuideButtonClick(activity, v); break;
            case 7: LiveTvActivity.onCatchUpButtonClick(activity, v); break;
            case 8: LiveTvActivity.onMultiviewButtonClick(activity, v); break;
            case 9: LiveTvActivity.onBackToHomeClick(activity, v); break;
            case 10: LiveTvActivity.onControlClicked(activity, v); break;
            case 11: LiveTvActivity.onSettingsButtonClick(activity, v); break;
            // This handler is named for a long click but is reached through onClick, so it runs on
            // an ordinary click of the view this listener is set on.
            case 12: LiveTvActivity.onControlLongClicked(activity, v); break;
            case 13: LiveTvActivity.onNextChannelClick(activity, v); break;
            case 14: LiveTvActivity.onPreviousChannelClick(activity, v); break;
            case 15: LiveTvActivity.onCategoryButtonClick(activity, v); break;
            case 16: LiveTvActivity.onEmptyStateClick(activity, v); break;
            default: LiveTvActivity.onOverlayCloseClick(activity, v); break;
        }
    }
}
