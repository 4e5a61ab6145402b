/*
 * Routes a focus change on a LiveTvActivity list row to one of two static handlers, chosen by the
 * type fixed at construction. It passes along the adapter, row position, view holder and context
 * object that were captured when the listener was built.
 */
package com.dorrorio.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Focus listener for LiveTvActivity adapters.
 *
 * Type 0 = ChannelAdapter focus changed handler
 * Other = OverlayCategoryAdapter focus changed handler
 */
public final class AdapterFocusListener implements View.OnFocusChangeListener {
    public final int type; // 0=ChannelAdapter, 1=OverlayCategoryAdapter
    public final RecyclerView.Adapter adapter;
    public final int position;
    public final RecyclerView.ViewHolder holder;
    /**
     * Holds the LiveTvActivity for type 0 and a LiveCategory for every other type. The matching
     * cast happens only when focus changes.
     */
    public final Object ref;

    public AdapterFocusListener(RecyclerView.Adapter adapter, int position, RecyclerView.ViewHolder holder, Object ref, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.ref = ref;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only 0 selects the channel handler. Any other value, negatives included, takes the
        // category branch, and a captured object of the wrong class throws ClassCastException here
        // rather than in the constructor.
        switch (type) {
            case 0:
                LiveTvActivity.ChannelAdapter.onChannelFocusChanged((LiveTvActivity.ChannelAdapter)adapter,position,
                        (LiveTvActivity.ChannelAdapter.ViewHolder)holder,(LiveTvActivity)ref,v,hasFocus);
                break;
            default:
                LiveTvActivity.OverlayCategoryAdapter.onCategoryFocusChanged(
                    (LiveTvActivity.OverlayCategoryAdapter)adapter,
                    position,
                    (LiveTvActivity.OverlayCategoryAdapter.ViewHolder)holder,
                    (LiveCategory)ref,
                    v, hasFocus
                );
                break;
        }
    }
}
