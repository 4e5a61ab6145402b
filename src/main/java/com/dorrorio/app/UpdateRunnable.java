/*
 * Posted work that gives focus to the update screen's action button. Type 0 uses the creation path
 * and any other type uses the resume path.
 */
package com.dorrorio.app;

public final class UpdateRunnable implements Runnable {
    public final UpdateActivity activity;
    public final int type; // 0=onCreate, 1=onResume
    
    public UpdateRunnable(UpdateActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }
    
    @Override public void run() {
        if (type == 0) UpdateActivity.focusActionButtonOnCreate(activity);
        else UpdateActivity.focusActionButtonOnResume(activity);
    }
}
