/*
 * Defers card-row work on a RecyclerView, passing the view and a label to either the
 * focus-transfer routine or the stalled-row healer depending on mode.
 */
package com.dorrorio.app.selfhealing;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewTaskRunnable implements Runnable {

    public RecyclerViewTaskRunnable(RecyclerView recycler, String label, int mode) {
        this.mode = mode;
        this.recycler = recycler;
        this.label = label;
    }

    public final int mode;
    public final RecyclerView recycler;
    public final String label;

    @Override
    public final void run() {
        // Mode 0 transfers focus to the row; any other value runs the stalled-row healing routine
        // with the same arguments.
        switch (mode) {
            case 0: {
                CardRowTransitionEngine.runTransferFocusToRow(recycler, label);
                return;
            }
            default: {
                CardRowTransitionEngine.runHealStalledRow(recycler, label);
            }
        }
    }
}
