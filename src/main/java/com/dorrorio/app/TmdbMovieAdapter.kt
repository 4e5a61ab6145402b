/*
 * Shows a list of TmdbMovie items as poster cards whose changes are worked out off the main thread
 * by AsyncListDiffer. submitList hands a new list to the differ, which then reports item changes
 * to this adapter, and binding, clicks and counts all read the differ's current list. Card binding
 * and the focus animation are top-level functions shared with TmdbTvAdapter, so a change to either
 * reaches both kinds of row.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Poster cards (item_content_card) for a row of TMDB movies: poster, title and TMDB rating. Clicks
 * and focus end in the statics below, which the app's dispatchers ([ViewClickListener] kind 24,
 * [FocusDispatchListener] type 0) call too.
 */
class TmdbMovieAdapter(
    internal val onClick: (TmdbMovie) -> Unit
) : RecyclerView.Adapter<TmdbMovieAdapter.ViewHolder>() {

    /**
     * Owns the list on screen; counts and lookups read currentList so they match the changes the
     * differ has already dispatched.
     */
    internal val differ = AsyncListDiffer(this, TMDB_ITEM_DIFF)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.ivPoster)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val rating: TextView = itemView.findViewById(R.id.tvRating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content_card, parent, false)).also {
            // Listeners are set once per holder, and the item is looked up at press time, so a
            // recycled or shifted card opens what it now shows.
            it.itemView.setOnClickListener { v -> onItemClick(it, this, v) }
            it.itemView.setOnFocusChangeListener { v, hasFocus -> onCardFocusChange(v, hasFocus) }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindTmdbCard(differ.currentList[position], holder.poster, holder.title, holder.rating)

    override fun getItemCount(): Int = differ.currentList.size

    fun submitList(movies: List<TmdbMovie>) = differ.submitList(movies)

    companion object {
        /** The movie under the pressed card, read at press time. */
        fun onItemClick(holder: ViewHolder, adapter: TmdbMovieAdapter, v: View) {
            // bindingAdapterPosition is NO_POSITION for a card being removed or not yet laid out;
            // the size check also covers a list swapped since the last layout.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < adapter.differ.currentList.size) {
                adapter.onClick(adapter.differ.currentList[position])
            }
        }

        // Skips the position lookup and hands the given movie straight to onClick.
        fun onMovieClick(adapter: TmdbMovieAdapter, movie: TmdbMovie, v: View) = adapter.onClick(movie)

        @JvmStatic fun onCardFocusChange(v: View, hasFocus: Boolean) = focusTmdbCard(v, hasFocus)

        // Sends card focus to HomeActivity's own focus styling instead of focusTmdbCard.
        @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
    }
}

/** TMDB items are the same when their ids match; a card shows only title, poster and rating. */
internal val TMDB_ITEM_DIFF = object : DiffUtil.ItemCallback<TmdbMovie>() {
    // Matching ids mean the same card, so a changed rating updates that card in place instead of
    // replacing it.
    override fun areItemsTheSame(oldItem: TmdbMovie, newItem: TmdbMovie) = oldItem.id == newItem.id
    // Data-class equality compares every field, so a change in a field the card doesn't show still
    // counts as changed and rebinds it.
    override fun areContentsTheSame(oldItem: TmdbMovie, newItem: TmdbMovie) = oldItem == newItem
}

internal fun bindTmdbCard(item: TmdbMovie, poster: ImageView, title: TextView, rating: TextView) {
    title.text = item.displayName
    // A missing or zero vote hides the rating; 7.46 shows as "7.5", written in the default
    // locale's decimal style.
    val vote = item.voteAverage ?: 0.0
    rating.text = if (vote > 0) String.format("%.1f", vote) else ""
    rating.visibility = if (vote > 0) View.VISIBLE else View.GONE
    // The logo shows while the poster loads and stays when loading fails.
    Glide.with(poster).load(TmdbApiClient.getPosterUrl(item.posterPath))
        .placeholder(R.drawable.logo).error(R.drawable.logo).into(poster)
}

/** Focused TMDB cards grow 8% and rise; unfocused ones return to rest. */
internal fun focusTmdbCard(v: View, hasFocus: Boolean) {
    val scale = if (hasFocus) 1.08f else 1f
    v.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
    // Elevation is set at once while the scale animates over 120 ms.
    v.elevation = if (hasFocus) 12f else 4f
}
