package com.dorrorio.app;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Click listener used by LiveTvActivity.CategoryAdapter (type 0)
 * and by SettingsActivity (type 1).
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final int type; // 0 = LiveTvActivity.CategoryAdapter, 1 = SettingsActivity
    // Generic fields — different types use different references
    public final Object owner;       // LiveTvActivity (type 0) or List (type 1)
    public final Object item;        // LiveCategory (type 0) or LinearLayout (type 1)
    public final int position;
    public final Object adapter;     // LiveTvActivity.CategoryAdapter (type 0) or SettingsActivity (type 1)

    // Constructor for LiveTvActivity CategoryAdapter (type 0)
    public CategoryClickListener(LiveTvActivity owner, LiveCategory item, int position, LiveTvActivity.CategoryAdapter adapter) {
        // The constructor that runs fixes the type, so the fields always hold the classes that the
        // casts in onClick expect.
        this.type = 0;
        this.owner = owner;
        this.item = item;
        this.position = position;
        this.adapter = adapter;
    }

    // Constructor for SettingsActivity (type 1)
    public CategoryClickListener(List availableTimes, LinearLayout container, SettingsActivity settingsAdapter, int position) {
        this.type = 1;
        this.owner = availableTimes;
        this.item = container;
        this.adapter = settingsAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
                LiveTvActivity.CategoryAdapter.onCategoryClick(
                    (LiveTvActivity) owner,
                    (LiveCategory) item,
                    position,
                    (LiveTvActivity.CategoryAdapter) adapter,
                    v);
                break;
            // With only these two constructors, the default branch only ever sees type 1.
            default:
                SettingsActivity.onNavItemClicked((List) owner, (LinearLayout) item, (SettingsActivity) adapter, position, v);
                break;
        }
    }
}
