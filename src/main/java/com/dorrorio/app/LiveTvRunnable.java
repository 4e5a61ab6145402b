/*
 * Carries a list position and a LiveTvActivity into posted work that runs one of eight static
 * position-based actions, such as focusing, scrolling or restoring a channel or category.
 */
package com.dorrorio.app;

public final class LiveTvRunnable implements Runnable {
    public final int type;
    public final int position;
    public final LiveTvActivity activity;

    /**
     * The two-argument form always sets type 6, so new LiveTvRunnable(3, activity) runs
     * bridgePlaybackStateChanged(3, activity).
     */
    public LiveTvRunnable(int position, LiveTvActivity activity) {
        this.type = 6;
        this.position = position;
        this.activity = activity;
    }

    public LiveTvRunnable(LiveTvActivity activity,int position,int type) {
        this.type = type;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        // Each callee takes position before activity, the reverse of the three-argument
        // constructor. Type 7 and any other unmatched type scroll through the channel adapter.
        switch (type) {
            case 0:
                LiveTvActivity.restoreLastWatchedChannelAt(position,activity);
                break;
            case 1:
                LiveTvActivity.focusChannelAt(position,activity);
                break;
            case 2:
                LiveTvActivity.focusCategoryAt(position,activity);
                break;
            case 3:
                LiveTvActivity.showCategoryChannels(position,activity);
                break;
            case 4:
                LiveTvActivity.scrollChannelListTo(position,activity);
                break;
            case 5:
                LiveTvActivity.scrollCategoryListTo(position,activity);
                break;
            case 6:
                LiveTvActivity.bridgePlaybackStateChanged(position,activity);
                break;
            default:
                LiveTvActivity.ChannelAdapter.scrollToChannel(position,activity);
                break;
        }
    }
}
