/*
 * Hands every ViewPager2 page transform to HomeActivity.transformHubPage, which takes the position
 * before the page, the reverse of transformPage's argument order.
 */
package com.dorrorio.app;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

// Delegates page transformation to HomeActivity.
public final class HomePageTransformer implements ViewPager2.PageTransformer {
    @Override
    public final void transformPage(View page, float position) {
        HomeActivity.transformHubPage(position, page);
    }
}
