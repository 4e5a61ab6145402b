/*
 * One click listener class serves many screens. kind picks the handler, and target and payload are
 * cast to the types that handler expects, so a mismatched pairing throws ClassCastException on
 * click. Most kinds forward target, payload and the clicked view to a static handler on the
 * matching activity or adapter. Kinds 4, 21 and 26 look up the row from the view holder's binding
 * position at click time instead of a captured item, so they read the list as it is now. Any kind
 * outside 0 to 28 copies a device ID to the clipboard.
 */
package com.dorrorio.app

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView

/**
 * Generalized click listener for views
 */
class ViewClickListener(
    val kind: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0  -> BlockedScreenActivity.onActionButtonClick(target as BlockedScreenActivity, payload as String, v)
            1  -> CatchUpActivity.onCatchUpItemClick(target as CatchUpActivity, payload as String, v)
            2  -> CatchUpActivity.CatchUpChannelAdapter.onItemClick(target as CatchUpActivity.CatchUpChannelAdapter, payload as LiveChannel, v)
            3  -> DisclaimerDialogFragment.onAcceptClick(target as DisclaimerDialogFragment, payload as CheckBox, v)
            4  -> {
                val holder = target as EpisodeAdapter.EpisodeViewHolder
                val adapter = payload as EpisodeAdapter
                // bindingAdapterPosition is NO_POSITION while the holder is being removed or
                // awaiting a layout update, and such a click is ignored.
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The episode is read from the differ's current list at the live position, not
                    // from data bound earlier.
                    adapter.onEpisodeClick.invoke(adapter.differ.currentList[position])
                }
            }
            5  -> HeroBannerAdapter.onBannerClick(target as HeroBannerAdapter.ViewHolder, payload as HeroBannerAdapter, v)
            6  -> EpisodeAdapter.onEpisodeItemClick(target as EpisodeAdapter, payload as Episode, v)
            7  -> HomeActivity.GlobalSearchAdapter.onSearchResultClick(target as HomeActivity, payload as HomeActivity.SearchResult, v)
            8  -> HomeActivity.IptvMovieAdapter.onMovieClick(target as HomeActivity.IptvMovieAdapter, payload as IptvMovieWithTmdb, v)
            9  -> HomeActivity.LiveTvAdapter.onChannelClick(target as HomeActivity.LiveTvAdapter, payload as LiveChannel, v)
            10 -> HomeActivity.M3ULiveAdapter.onChannelClick(target as HomeActivity.M3ULiveAdapter, payload as M3UChannel, v)
            11 -> HomeActivity.M3USeriesAdapter.onSeriesClick(target as HomeActivity.M3USeriesAdapter, payload as M3UChannel, v)
            12 -> HomeActivity.M3UVodAdapter.onVodClick(target as HomeActivity.M3UVodAdapter, payload as M3UChannel, v)
            13 -> SeriesAdapter.onSeriesClick(target as SeriesAdapter, payload as SeriesStream, v)
            14 -> TmdbMovieAdapter.onMovieClick(target as TmdbMovieAdapter, payload as TmdbMovie, v)
            15 -> TmdbTvAdapter.onShowClick(target as TmdbTvAdapter, payload as TmdbMovie, v)
            16 -> TrailerAdapter.onTrailerItemClick(target as TrailerAdapter, payload as TrailerItem, v)
            17 -> HomeActivity.VodAdapter.onVodClick(target as HomeActivity.VodAdapter, payload as VodStream, v)
            18 -> LiveTvActivity.SearchResultAdapter.dispatchItemClick(target as LiveTvActivity.SearchResultAdapter, payload as LiveChannel, v)
            19 -> MoviesActivity.M3UMoviesAdapter.onCardClicked(target as MoviesActivity.M3UMoviesAdapter, payload as M3UChannel, v)
            20 -> MoviesActivity.MovieSearchAdapter.onSearchClicked(target as MoviesActivity.MovieSearchAdapter, payload as VodStream, v)
            21 -> {
                val holder = target as SeasonAdapter.SeasonViewHolder
                val adapter = payload as SeasonAdapter
                val position = holder.bindingAdapterPosition
                // The size check also drops clicks whose position has outrun the list, e.g. a
                // holder reporting 5 after the list shrank to 3 items.
                if (position != RecyclerView.NO_POSITION && position < adapter.differ.currentList.size) {
                    // Move the selection highlight to the clicked season
                    val previous = adapter.selectedPosition
                    adapter.selectedPosition = position
                    // Example: selection at 0, click on row 2. Row 0 rebinds without its
                    // highlight, row 2 rebinds with it, and onSeasonClick then receives the season
                    // at index 2.
                    adapter.notifyItemChanged(previous)
                    adapter.notifyItemChanged(position)
                    adapter.onSeasonClick.invoke(adapter.differ.currentList[position])
                }
            }
            22 -> SeriesAdapter.onItemClick(target as SeriesAdapter.ViewHolder, payload as SeriesAdapter, v)
            // Here target is the SharedPreferences and payload is the activity, the reverse of the
            // activity-first order used by kinds 0 and 1.
            23 -> SettingsActivity.onPreferenceButtonClick(target as SharedPreferences, payload as SettingsActivity, v)
            24 -> TmdbMovieAdapter.onItemClick(target as TmdbMovieAdapter.ViewHolder, payload as TmdbMovieAdapter, v)
            25 -> TmdbTvAdapter.onItemClick(target as TmdbTvAdapter.ViewHolder, payload as TmdbTvAdapter, v)
            26 -> {
                val holder = target as TrailerAdapter.TrailerViewHolder
                val adapter = payload as TrailerAdapter
                val position = holder.bindingAdapterPosition
                // Applies the same position and bounds checks as kind 21 but keeps no selection
                // state.
                if (position != RecyclerView.NO_POSITION && position < adapter.differ.currentList.size) {
                    adapter.onTrailerClick.invoke(adapter.differ.currentList[position])
                }
            }
            27 -> TvShowsActivity.M3USeriesAdapter.onItemClick(target as TvShowsActivity.M3USeriesAdapter, payload as M3UChannel, v)
            28 -> TvShowsActivity.TvShowSearchAdapter.onItemClick(target as TvShowsActivity.TvShowSearchAdapter, payload as SeriesStream, v)
            else -> {
                // Reached by any unlisted kind, including negative values. target must be a
                // Context and payload the device ID string.
                val context = target as Context
                val deviceId = payload as String
                UpgradePromptDialog.copyToClipboard(context, deviceId)
                // The short toast confirms the copy with fixed English text.
                Toast.makeText(context, "Device ID copied!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
