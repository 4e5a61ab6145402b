/*
 * Binds a click on a favorites row to either the delete or the open-item handler in
 * FavoritesAdapter, handing over the row's view holder and the adapter captured with it.
 */
package com.dorrorio.app;

import android.view.View;

// Routes a click on a favorite item to the FavoritesAdapter handler chosen
// by caseIndex.
public final class FavoriteItemClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final FavoritesAdapter.FavoriteViewHolder viewHolder;
    public final FavoritesAdapter adapter;

    public FavoriteItemClickListener(FavoritesAdapter.FavoriteViewHolder viewHolder, FavoritesAdapter adapter, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                FavoritesAdapter.handleDeleteClick(viewHolder, adapter, view);
                break;
            // Every index other than 0 opens the item, so only index 0 deletes.
            default:
                FavoritesAdapter.handleItemClick(viewHolder, adapter, view);
                break;
        }
    }
}
