/*
 * Lets a HeroTrailerEngine instance's resume, safe-release or pause task be posted as a Runnable;
 * run passes the stored engine to a static task method chosen by mode.
 */
package com.dorrorio.app.selfhealing;

public final class HeroTrailerEngineTaskRunnable implements Runnable {

    public HeroTrailerEngineTaskRunnable(HeroTrailerEngine engine, int mode) {
        this.mode = mode;
        this.engine = engine;
    }

    public final int mode;
    public final HeroTrailerEngine engine;

    @Override
    public final void run() {
        // Mode 0 resumes, 1 releases, and anything else pauses.
        switch (mode) {
            case 0: {
                HeroTrailerEngine.runResumeTask(engine);
                return;
            }
            case 1: {
                HeroTrailerEngine.runSafeReleaseTask(engine);
                return;
            }
            default: {
                HeroTrailerEngine.runPauseTask(engine);
            }
        }
    }
}
