/*
 * Reports a focus change on one multiview cell, identified by its index, to MultiviewActivity.
 * Type 0 uses the grid cell handler and any other type uses the cell control handler.
 */
package com.dorrorio.app;

import android.view.View;

/**
 * Forwards focus changes of a multiview cell to MultiviewActivity.
 */
public final class MultiviewFocusListener implements View.OnFocusChangeListener {
    public final MultiviewActivity activity;
    public final int cellIndex;
    public final int type;
    
    public MultiviewFocusListener(MultiviewActivity activity, int cellIndex, int type) {
        this.activity = activity;
        this.cellIndex = cellIndex;
        this.type = type;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any non-zero type, not just 1, selects the control handler.
        if (type == 0) {
            MultiviewActivity.onGridCellFocusChange(activity,cellIndex, v, hasFocus);
        } else {
            MultiviewActivity.onCellControlFocusChange(activity,cellIndex, v, hasFocus);
        }
    }
}
