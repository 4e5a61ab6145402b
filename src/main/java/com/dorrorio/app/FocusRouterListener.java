/*
 * Routes a view's focus change to one of thirty static handlers spread over many screens and
 * adapters, chosen by an integer type. No screen object is stored, so each handler works only from
 * the view and the focus flag.
 */
package com.dorrorio.app;

import android.view.View;

public final class FocusRouterListener implements View.OnFocusChangeListener {
    public final int type;

    public FocusRouterListener(int type) {
        this.type = type;
    }

    /**
     * Codes 0 to 28 each name one handler. The value 29 and every value outside that range,
     * negatives included, fall to SettingsActivity.onNavFocusChanged, so a wrong code changes
     * behavior instead of failing.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
        switch (type) {
            case 0: CatchUpActivity.onDateFocusChange(v, hasFocus); break;
            case 1: CatchUpActivity.onNavFocusChange(v, hasFocus); break;
            case 2: CatchUpActivity.onChipFocusChange(v, hasFocus); break;
            case 3: CatchUpActivity.CatchUpChannelAdapter.onItemFocusChange(v, hasFocus); break;
            case 4: DetailActivity.onButtonFocusChanged(v, hasFocus); break;
            case 5: DisclaimerDialogFragment.onButtonFocusChange(v, hasFocus); break;
            case 6: FavoritesActivity.onNavFocusChange(v, hasFocus); break;
            case 7: FavoritesActivity.onFilterFocusChange(v, hasFocus); break;
            // Codes 8 and 9 reuse one adapter's focus scaling at two sizes, so callers choose the
            // size by picking the code.
            case 8: FavoritesAdapter.animateFocusScaleSmall(v, hasFocus); break;
            case 9: FavoritesAdapter.animateFocusScaleLarge(v, hasFocus); break;
            case 10: HomeActivity.onNavItemFocusChange(v, hasFocus); break;
            case 11: HomeActivity.onActionFocusChange(v, hasFocus); break;
            case 12: EpisodeAdapter.onItemFocusChange(v, hasFocus); break;
            case 13: SeasonAdapter.onItemFocusChange(v, hasFocus); break;
            case 14: TrailerAdapter.onItemFocusChange(v, hasFocus); break;
            case 15: LiveTvActivity.onOverlayButtonFocusChange(v, hasFocus); break;
            case 16: LiveTvActivity.onSidebarFocusChange(v, hasFocus); break;
            case 17: LiveTvActivity.onViewFocusChange(v, hasFocus); break;
            case 18: LiveTvActivity.onBottomNavFocusChange(v, hasFocus); break;
            case 19: MoviesActivity.onBottomNavFocusChanged(v, hasFocus); break;
            case 20: MoviesActivity.M3UMoviesAdapter.onCardFocusChanged(v, hasFocus); break;
            // Codes 21 to 26 each bind a different MultiviewActivity selection helper; for
            // example, a listener built with 23 calls setPick4FocusSelected.
            case 21: MultiviewActivity.setPick2FocusSelected(v, hasFocus); break;
            case 22: MultiviewActivity.setPick3FocusSelected(v, hasFocus); break;
            case 23: MultiviewActivity.setPick4FocusSelected(v, hasFocus); break;
            case 24: MultiviewActivity.setChangeLayoutFocusSelected(v, hasFocus); break;
            case 25: MultiviewActivity.setOptionFocusSelected(v, hasFocus); break;
            case 26: MultiviewActivity.setChannelOverlayFocusSelected(v, hasFocus); break;
            case 27: SeriesAdapter.onFocusChange(v, hasFocus); break;
            case 28: SettingsActivity.onBottomNavFocusChanged(v, hasFocus); break;
            default: SettingsActivity.onNavFocusChanged(v, hasFocus); break;
        }
    }
}
