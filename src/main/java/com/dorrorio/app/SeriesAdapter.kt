/*
 * Shows a list of SeriesStream values as poster cards in a RecyclerView and takes new lists
 * through an AsyncListDiffer, which works out the changes off the main thread before updating this
 * adapter. Item count, stable ids, binding and clicks all read differ.currentList, so they see the
 * same snapshot. Each card shows a title, an optional rating and a cover loaded by Glide. On focus
 * the card grows and rises unless MiniPlayerNavigationLoadShedder.applyStyle returns true, and
 * onViewRecycled undoes that styling and clears the image so a reused holder starts at rest.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder

/**
 * onClick gets the series under a tapped card; it is internal so the companion helpers can call
 * it.
 */
class SeriesAdapter(
    internal val onClick: (SeriesStream) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.ViewHolder>() {

    init {
        // Items are identified by their series id
        setHasStableIds(true)
    }

    /**
     * Items match by series id; only id, name and cover are compared for content.
     */
    private val diffItemCallback = object : DiffUtil.ItemCallback<SeriesStream>() {
        override fun areItemsTheSame(oldItem: SeriesStream, newItem: SeriesStream): Boolean {
            return oldItem.seriesId == newItem.seriesId
        }

        override fun areContentsTheSame(oldItem: SeriesStream, newItem: SeriesStream): Boolean {
            return oldItem.seriesId == newItem.seriesId &&
                   oldItem.name == newItem.name &&
                   oldItem.cover == newItem.cover
        }
    }

    /**
     * The list passed to submitList only becomes currentList after the diff finishes, so reads
     * right after submitting still see the old list.
     */
    internal val differ = AsyncListDiffer(this, diffItemCallback)

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.ivPoster)
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val rating: TextView = itemView.findViewById(R.id.tvRating)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView gives a position within getItemCount, which is currentList.size, so this
        // index is in range.
        val series = differ.currentList[position]
        
        holder.title.text = series.name

        // Display rating from series data
        val rating5Based = series.rating5based
        // A positive rating5based wins and is shown to one decimal, so 3.456 becomes "3.5" (the
        // separator follows the default locale); otherwise a text rating such as "7.2" is shown as
        // is, and "0", empty or null hides the view.
        if (rating5Based != null && rating5Based > 0) {
            holder.rating.visibility = View.VISIBLE
            holder.rating.text = String.format("%.1f", rating5Based)
        } else if (!series.rating.isNullOrEmpty() && series.rating != "0" && series.rating != "") {
            holder.rating.visibility = View.VISIBLE
            holder.rating.text = series.rating
        } else {
            // Holders are reused, so without GONE here a rating from an earlier item would stay
            // visible.
            holder.rating.visibility = View.GONE
        }
        
        // Load the poster, falling back to the logo
        if (!series.cover.isNullOrEmpty()) {
            // The logo shows while loading and again if the load fails; override decodes the image
            // at 300 by 450 pixels.
            Glide.with(holder.itemView.context)
                .load(series.cover)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .override(300, 450)
                .into(holder.poster)
        } else {
            // No cover URL - show logo directly without loading
            holder.poster.setImageResource(R.drawable.logo)
        }

        // Resolve the item at click time, the position may have changed
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION when the item has been removed or is pending
            // an update, and the size check covers a list that has shrunk since binding.
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION && currentPosition < differ.currentList.size) {
                onClick(differ.currentList[currentPosition])
            }
        }
        
        // Focus styling; skipped when the load shedder has already handled it
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            if (MiniPlayerNavigationLoadShedder.applyStyle(
                    view = view,
                    active = hasFocus,
                    scale = 1.08f,
                    activeElevation = 12f,
                    activeTranslationZ = 8f,
                    restingElevation = 4f,
                    activeBackground = R.drawable.card_3d_effect_focused,
                    restingBackground = R.drawable.card_3d_effect
                )
            ) {
                // When applyStyle returns true it has already styled the card with the same values
                // the fallback below uses, so the local animation is skipped.
                return@setOnFocusChangeListener
            }
            
            // Cancel any ongoing animations
            view.animate().cancel()
            
            // Gaining focus animates over 120 ms and losing it over 100 ms, while elevation and
            // background change at once rather than animating.
            if (hasFocus) {
                view.animate()
                    .scaleX(1.08f)
                    .scaleY(1.08f)
                    .translationZ(8f)
                    .setDuration(120)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                view.elevation = 12f
                view.setBackgroundResource(R.drawable.card_3d_effect_focused)
            } else {
                view.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .translationZ(0f)
                    .setDuration(100)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
                view.elevation = 4f
                view.setBackgroundResource(R.drawable.card_3d_effect)
            }
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Both the shedder reset and the direct resets below put the card back at elevation 4 with
        // the resting background, so the holder is at rest whichever path styled it.
        MiniPlayerNavigationLoadShedder.resetViewStyle(holder.itemView, 4f, R.drawable.card_3d_effect)
        // Stops a scale animation that is still running, which would otherwise finish on the
        // reused view after the reset.
        ViewCompat.animate(holder.itemView).cancel()
        
        // Clear the pending Glide request for this poster
        Glide.with(holder.itemView.context).clear(holder.poster)
        
        // Reset view state
        holder.itemView.elevation = 4f
        // Undoes the focus lift and scale so a card recycled while focused doesn't come back
        // enlarged.
        holder.itemView.translationZ = 0f
        holder.itemView.scaleX = 1.0f
        holder.itemView.scaleY = 1.0f
        holder.itemView.setBackgroundResource(R.drawable.card_3d_effect)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Reads the same snapshot as getItemCount, and the diff callback also matches items by
     * seriesId, so stable ids and diff identity agree.
     */
    override fun getItemId(position: Int): Long {
        // Series id serves as the stable id
        return differ.currentList[position].seriesId.toLong()
    }

    /**
     * Returns before the diff completes; if called again before then, AsyncListDiffer keeps only
     * the latest list.
     */
    fun submitList(newSeries: List<SeriesStream>) {
        differ.submitList(newSeries)
    }

    companion object {
        /** The series under the pressed card, read at press time. */
        fun onItemClick(holder: ViewHolder, adapter: SeriesAdapter, v: View) {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < adapter.differ.currentList.size) {
                adapter.onClick(adapter.differ.currentList[position])
            }
        }

        /**
         * Hands the given series straight to onClick, with no position check.
         */
        fun onSeriesClick(adapter: SeriesAdapter, series: SeriesStream, v: View) = adapter.onClick(series)

        /** The card focus of a series card without the load shedder: 8% larger and raised. */
        @JvmStatic fun onFocusChange(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.08f else 1f
            // Uses 120 ms both ways and leaves translationZ, running animations and the
            // interpolator alone, unlike the listener set in onBindViewHolder.
            v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
            v.elevation = if (hasFocus) 12f else 4f
            v.setBackgroundResource(if (hasFocus) R.drawable.card_3d_effect_focused else R.drawable.card_3d_effect)
        }

        @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
    }
}
