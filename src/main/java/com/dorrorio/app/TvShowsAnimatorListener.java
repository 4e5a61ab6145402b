/*
 * Feeds each frame update of a ValueAnimator to a static TvShowsActivity method, together with the
 * activity captured at construction. This lets the handler read the animator's current value on
 * every update.
 */
package com.dorrorio.app;

import android.animation.ValueAnimator;

/**
 * Animator update listener for the TvShowsActivity hero banner.
 *
 * Type 0: heroCollapseUpdate
 * Other: onHeroAnimatorUpdate
 */
public final class TvShowsAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final TvShowsActivity activity;
    public final int type;

    public TvShowsAnimatorListener(TvShowsActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0: TvShowsActivity.heroCollapseUpdate(activity,animation);
                break;
            default: TvShowsActivity.onHeroAnimatorUpdate(activity,animation);
                break;
        }
    }
}
