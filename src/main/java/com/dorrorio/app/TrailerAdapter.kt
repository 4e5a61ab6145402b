/*
 * Shows trailer cards in a RecyclerView, each with a title and a YouTube thumbnail loaded through
 * Glide. Lists passed to submitList are diffed by an AsyncListDiffer, and its currentList is what
 * item count, ids, binding and clicks all read. A click hands the item at the holder's current
 * position to onTrailerClick. Focus enlarges and lifts the card, and recycling cancels the image
 * load and resets that transform.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorio.app.security.RuntimeConstants

class TrailerAdapter(
    internal val onTrailerClick: (TrailerItem) -> Unit
) : RecyclerView.Adapter<TrailerAdapter.TrailerViewHolder>() {

    /**
     * Items match by videoId, and their contents are equal only when id, YouTube key and title all
     * match, so a changed title rebinds the card.
     */
    internal val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<TrailerItem>() {
        override fun areItemsTheSame(oldItem: TrailerItem, newItem: TrailerItem): Boolean {
            return oldItem.videoId == newItem.videoId
        }

        override fun areContentsTheSame(oldItem: TrailerItem, newItem: TrailerItem): Boolean {
            return oldItem.videoId == newItem.videoId &&
                    oldItem.youtubeKey == newItem.youtubeKey &&
                    oldItem.title == newItem.title
        }
    })

    init {
        // Stable ids keep a view tied to the same video across updates; getItemId derives them
        // from the videoId hash.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long =
        differ.currentList[position].videoId.hashCode().toLong()

    inner class TrailerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.trailerThumbnail)
        val titleView: TextView = itemView.findViewById(R.id.trailerTitle)

        init {
            itemView.setOnClickListener {
                // NO_POSITION occurs when the holder no longer maps to data, such as after removal
                // with a click pending, and skipping it avoids reading index -1.
                bindingAdapterPosition.takeIf { it != androidx.recyclerview.widget.RecyclerView.NO_POSITION }
                    ?.let { onTrailerClick(differ.currentList[it]) }
            }
            // Uses the same 1.1x scale and 50-pixel lift over 400 ms as onItemFocusChange, applied
            // to this card.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.animate()
                    .scaleX(if (hasFocus) 1.1f else 1f)
                    .scaleY(if (hasFocus) 1.1f else 1f)
                    .translationZ(if (hasFocus) 50f else 0f)
                    .setDuration(400)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trailer_card, parent, false)
        return TrailerViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrailerViewHolder, position: Int) {
        val trailer = differ.currentList[position]
        holder.titleView.text = trailer.title

        // The URL is the prefix, then the video's YouTube key, then the fixed mqdefault.jpg name.
        val thumbUrl = "${RuntimeConstants.YOUTUBE_THUMB_PREFIX}${trailer.youtubeKey}/mqdefault.jpg"
        // The logo shows while loading and on failure, and the image is decoded at 320x180 and
        // center-cropped.
        Glide.with(holder.itemView.context)
            .load(thumbUrl)
            .placeholder(R.drawable.logo)
            .error(R.drawable.logo)
            .override(320, 180)
            .centerCrop()
            .into(holder.thumbnail)
    }

    override fun onViewRecycled(holder: TrailerViewHolder) {
        super.onViewRecycled(holder)
        // Cancels any pending load so a late image cannot land on the reused card, and the resets
        // below drop any scale left by the focus animation.
        Glide.with(holder.itemView.context).clear(holder.thumbnail)
        holder.itemView.scaleX = 1f
        holder.itemView.scaleY = 1f
        holder.itemView.translationZ = 0f
    }

    override fun getItemCount(): Int = differ.currentList.size

    /**
     * Diffing runs off the main thread, so currentList and the item count change only when the
     * result is dispatched.
     */
    fun submitList(newTrailers: List<TrailerItem>) {
        differ.submitList(newTrailers)
    }

    companion object {
        /**
         * Forwards a click on item to the given adapter's callback.
         */
        fun onTrailerItemClick(adapter: TrailerAdapter, item: TrailerItem, v: View) = adapter.onTrailerClick(item)

        /** The card focus of [TrailerViewHolder]: 10% larger and lifted while focused. */
        @JvmStatic fun onItemFocusChange(v: View, hasFocus: Boolean) {
            v.animate()
                .scaleX(if (hasFocus) 1.1f else 1f)
                .scaleY(if (hasFocus) 1.1f else 1f)
                .translationZ(if (hasFocus) 50f else 0f)
                .setDuration(400)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }
}
