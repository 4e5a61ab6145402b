/*
 * Delivers one integer trailer event to the shared HeroSlideTrailerEngine. When type is 0 the
 * value is treated as a duration; otherwise it is treated as a YouTube state change.
 */
package com.dorrorio.app;

import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine;

public final class TrailerEventRunnable implements Runnable {
    public final int value;
    public final int type; // 0=duration, 1=state change
    
    public TrailerEventRunnable(int value, int type) {
        this.value = value;
        this.type = type;
    }
    
    @Override public void run() {
        if (type == 0) HeroSlideTrailerEngine.INSTANCE.onTrailerDuration(value);
        else HeroSlideTrailerEngine.INSTANCE.onYouTubeStateChange(value);
    }
}
