/*
 * Lets one AnimatorUpdateListener type forward ValueAnimator frames to one of two hero-banner
 * handlers on MoviesActivity.
 */
package com.dorrorio.app;

import android.animation.ValueAnimator;

// Routes an animation frame to the MoviesActivity handler chosen by caseIndex.
public final class MoviesAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int caseIndex;
    public final MoviesActivity activity;

    public MoviesAnimatorListener(MoviesActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (caseIndex) {
            case 0:
                MoviesActivity.onHeroBannerAnimated(activity, valueAnimator);
                break;
            // Every index other than 0 reaches onHeroBannerAnimationUpdate, so 0 is the only way
            // to reach onHeroBannerAnimated.
            default:
                MoviesActivity.onHeroBannerAnimationUpdate(activity, valueAnimator);
                break;
        }
    }
}
