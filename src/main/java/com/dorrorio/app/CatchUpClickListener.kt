/*
 * Routes clicks from several screens through one listener type: the action code picks a static
 * handler, and the three untyped slots are cast back to the types that handler needs. The slot
 * order differs by code, so each caller must pass its arguments in the order its branch casts
 * them; a mismatch fails only when the click happens, with a ClassCastException.
 */
package com.dorrorio.app

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

class CatchUpClickListener(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val action: Int              // 0=onDateClick, 1=onNavClick
) : View.OnClickListener {

    /**
     * Puts the activity in the first slot and the nav list and selected item after it, matching
     * the order that code 1 casts.
     */
    constructor(navItems: List<LinearLayout>, selected: LinearLayout, activity: CatchUpActivity) :
        this(activity, navItems, selected, 1)

    override fun onClick(v: View) {
        when (action) {
            0 -> CatchUpActivity.onDateClick(
                first as CatchUpActivity,
                second as View,
                third as Date,
                v
            )
            1 -> CatchUpActivity.onNavItemClick(
                second as List<LinearLayout>,
                third as LinearLayout,
                first as CatchUpActivity,
                v
            )
            2 -> FavoritesActivity.onNavItemClick(
                first as List<LinearLayout>,
                second as LinearLayout,
                third as FavoritesActivity,
                v
            )
            3 -> HomeActivity.onNavItemClick(
                first as List<LinearLayout>,
                second as LinearLayout,
                third as HomeActivity,
                v
            )
            4 -> LiveTvActivity.onBottomNavItemClick(
                first as List<LinearLayout>,
                second as LinearLayout,
                third as LiveTvActivity,
                v
            )
            5 -> {
                val vh = first as LiveTvBannerAdapter.BannerViewHolder
                val listener = second as ((LiveTvBannerItem) -> Unit)
                val item = third as LiveTvBannerItem
                // Skips the callback once the holder is no longer bound to an adapter position,
                // for example after its row was removed.
                val pos = vh.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    listener(item)
                }
            }
            6 -> MoviesActivity.onBottomNavItemClicked(
                first as List<LinearLayout>,
                second as LinearLayout,
                third as MoviesActivity,
                v
            )
            // Code 7 goes to the settings nav; every code not matched here, including negatives
            // and anything above 7, saves the PIN with the activity between two EditText slots.
            7 -> SettingsActivity.onBottomNavClicked(
                first as List<LinearLayout>,
                second as LinearLayout,
                third as SettingsActivity,
                v
            )
            else -> SettingsActivity.onPinSaveClicked(
                first as EditText,
                second as SettingsActivity,
                third as EditText,
                v
            )
        }
    }
}
