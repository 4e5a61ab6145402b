/*
 * Packages a SplashActivity as a Runnable that runs one of eight splash animation steps, so each
 * step can be scheduled on its own; timing and order come from whoever runs it, not from this
 * class.
 */
package com.dorrorio.app;

// Runs the SplashActivity animation step chosen by caseIndex.
public final class SplashRunnable implements Runnable {
    public final int caseIndex;
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                SplashActivity.startHorizontalLineFade(activity);
                break;
            case 1:
                SplashActivity.fadeInGlow(activity);
                break;
            case 2:
                SplashActivity.fadeInLogo(activity);
                break;
            case 3:
                SplashActivity.fadeInStudioText(activity);
                break;
            case 4:
                SplashActivity.showHorizontalLine(activity);
                break;
            case 5:
                SplashActivity.fadeInTagline(activity);
                break;
            case 6:
                SplashActivity.animateLoadingBar(activity);
                break;
            default:
                SplashActivity.fadeInCopyright(activity);
                break;
        }
    }
}
