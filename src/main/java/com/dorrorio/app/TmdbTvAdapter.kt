/*
 * Runs the same card flow as TmdbMovieAdapter for TV shows: an AsyncListDiffer holds the shown
 * list, binding goes through bindTmdbCard and focus through focusTmdbCard, so changes to those
 * shared functions reach both rows. Items are still TmdbMovie, and the card reads displayName,
 * which gives a show's name when it has no title.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

/**
 * Poster cards for a row of TMDB TV shows, the TV twin of [TmdbMovieAdapter] (its statics serve
 * [ViewClickListener] kind 25 and [FocusDispatchListener] type 1).
 */
class TmdbTvAdapter(
    internal val onClick: (TmdbMovie) -> Unit
) : RecyclerView.Adapter<TmdbTvAdapter.ViewHolder>() {

    /**
     * Shares TMDB_ITEM_DIFF, so shows with the same id stay the same item across updates.
     */
    internal val differ = AsyncListDiffer(this, TMDB_ITEM_DIFF)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.ivPoster)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val rating: TextView = itemView.findViewById(R.id.tvRating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content_card, parent, false)).also {
            // The show is found when the card is pressed, not when the holder is made, since
            // holders are recycled.
            it.itemView.setOnClickListener { v -> onItemClick(it, this, v) }
            it.itemView.setOnFocusChangeListener { v, hasFocus -> onCardFocusChange(v, hasFocus) }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindTmdbCard(differ.currentList[position], holder.poster, holder.title, holder.rating)

    override fun getItemCount(): Int = differ.currentList.size

    fun submitList(shows: List<TmdbMovie>) = differ.submitList(shows)

    companion object {
        fun onItemClick(holder: ViewHolder, adapter: TmdbTvAdapter, v: View) {
            // Ignores presses on a card being removed or not yet laid out, and positions past a
            // list replaced since the last layout.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < adapter.differ.currentList.size) {
                adapter.onClick(adapter.differ.currentList[position])
            }
        }

        fun onShowClick(adapter: TmdbTvAdapter, show: TmdbMovie, v: View) = adapter.onClick(show)

        @JvmStatic fun onCardFocusChange(v: View, hasFocus: Boolean) = focusTmdbCard(v, hasFocus)

        @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
    }
}
