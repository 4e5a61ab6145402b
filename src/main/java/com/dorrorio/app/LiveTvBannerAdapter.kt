/*
 * Shows banner items in a RecyclerView, binding each one's title, description, type badge and a
 * Glide-loaded backdrop. submitList passes new lists to an AsyncListDiffer, which diffs them off
 * the main thread and then updates currentList. Every count, id and bind reads from that list. All
 * backdrops share one lazily built color filter, and a holder's Glide request is cleared when the
 * holder is recycled.
 */
package com.dorrorio.app

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorrorio.app.security.RuntimeConstants

class LiveTvBannerAdapter(
    private val onItemClick: (LiveTvBannerItem) -> Unit
) : RecyclerView.Adapter<LiveTvBannerAdapter.BannerViewHolder>() {

    companion object {
        /**
         * Built on first access and then reused by every holder. preConcat makes the second matrix
         * act on colors before the first one.
         */
        private val cinematicColorFilter: ColorMatrixColorFilter by lazy {
            val matrix = ColorMatrix()
            matrix.set(floatArrayOf(
                1.25f, 0f, 0f, 0f, -10f,
                0f, 1.22f, 0f, 0f, -8f,
                0f, 0f, 1.3f, 0f, 15f,
                0f, 0f, 0f, 1f, 0f
            ))

            val warmMatrix = ColorMatrix()
            warmMatrix.set(floatArrayOf(
                0.95f, 0f, 0f, 0f, 0f,
                0f, 0.98f, 0f, 0f, 0f,
                0f, 0f, 1.08f, 0f, 8f,
                0f, 0f, 0f, 1f, 0f
            ))
            matrix.preConcat(warmMatrix)

            ColorMatrixColorFilter(matrix)
        }
    }

    private val diffItemCallback = object : DiffUtil.ItemCallback<LiveTvBannerItem>() {
        override fun areItemsTheSame(oldItem: LiveTvBannerItem, newItem: LiveTvBannerItem) = oldItem.id == newItem.id
        // Only these four fields count as content, so a change in contentType or any other field
        // does not rebind the row.
        override fun areContentsTheSame(oldItem: LiveTvBannerItem, newItem: LiveTvBannerItem) =
            oldItem.id == newItem.id &&
                    oldItem.title == newItem.title &&
                    oldItem.backdropPath == newItem.backdropPath &&
                    oldItem.description == newItem.description
    }

    private val differ = AsyncListDiffer(this, diffItemCallback)

    init {
        // With stable ids, RecyclerView keys rows by getItemId, so item ids are expected to be
        // unique within a list.
        setHasStableIds(true)
    }

    /**
     * Widens the item's Int id to the Long that RecyclerView uses.
     */
    override fun getItemId(position: Int): Long = differ.currentList[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_tv_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val item = differ.currentList[position]
        holder.bannerTitle.text = item.title
        holder.bannerDescription.text = item.description
        holder.contentTypeBadge.text = item.contentType

        holder.bannerImage.colorFilter = cinematicColorFilter

        // Relative backdrop paths are resolved against the TMDB image base
        val url = if (item.backdropPath.startsWith("http")) {
            item.backdropPath
        } else {
            "${RuntimeConstants.TMDB_IMAGE_BASE}/original${item.backdropPath}"
        }

        // Loads are resized to 1280x720 and cached on disk as both source and decoded data. The
        // same placeholder shows while loading and on failure.
        Glide.with(holder.itemView.context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade(300))
            .placeholder(R.drawable.placeholder_backdrop)
            .error(R.drawable.placeholder_backdrop)
            .override(1280, 720)
            .into(holder.bannerImage)

        // Rebinding replaces the listener, so a click always reports the item last bound to this
        // holder.
        holder.itemView.setOnClickListener { onItemClick(item) }
        holder.itemView.isFocusable = true
    }

    override fun onViewRecycled(holder: BannerViewHolder) {
        super.onViewRecycled(holder)
        // Cancels any pending load so a reused view does not receive a stale image. Exceptions
        // thrown while clearing are ignored.
        try { Glide.with(holder.itemView.context).clear(holder.bannerImage) } catch (e: Exception) {}
    }

    /**
     * Reflects the differ's list, which changes only after a submitted diff has been applied.
     */
    override fun getItemCount(): Int = differ.currentList.size

    fun submitList(newItems: List<LiveTvBannerItem>) = differ.submitList(newItems)

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bannerImage: ImageView = itemView.findViewById(R.id.bannerImage)
        val bannerTitle: TextView = itemView.findViewById(R.id.bannerTitle)
        val bannerDescription: TextView = itemView.findViewById(R.id.bannerDescription)
        val contentTypeBadge: TextView = itemView.findViewById(R.id.contentTypeBadge)
    }
}
