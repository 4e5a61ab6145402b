/*
 * Lets one AnimatorUpdateListener type forward each ValueAnimator frame to a slide, fade or scale
 * handler on HomeActivity.
 */
package com.dorrorio.app;

import android.animation.ValueAnimator;

// Routes an animation frame to the HomeActivity handler chosen by caseIndex.
public final class HomeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int caseIndex;
    public final HomeActivity activity;

    public HomeAnimatorListener(HomeActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (caseIndex) {
            case 1:
                HomeActivity.onFadeAnimationUpdate(activity, valueAnimator);
                break;
            // Though written before case 0, default runs only when no label matches, so 0 still
            // slides, 1 fades and anything else, e.g. 2, scales.
            default:
                HomeActivity.onScaleAnimationUpdate(activity, valueAnimator);
                break;
            case 0:
                HomeActivity.onSlideAnimationUpdate(activity, valueAnimator);
                break;
        }
    }
}
