/*
 * Feeds a RecyclerView with one full-size ImageView per HeroBannerItem and reports clicks through
 * onItemClick. Lists come in through submitList, which hands them to an AsyncListDiffer; item
 * count, stable ids and binding all read the differ's current list. Each bind starts a Glide load
 * of the backdrop URL under a shared colour filter. A failed load is retried once as a GlideUrl,
 * and HomeActivity is told when the position-0 image first arrives. Recycling cancels the view's
 * pending load.
 */
package com.dorrorio.app

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * onItemClick is internal so the companion's onBannerClick, which receives the adapter as a
 * parameter, can invoke it.
 */
class HeroBannerAdapter(
    internal val onItemClick: (HeroBannerItem) -> Unit
) : RecyclerView.Adapter<HeroBannerAdapter.ViewHolder>() {

    /**
     * The item view is the ImageView itself, so binding and recycling cast itemView straight back
     * to ImageView.
     */
    class ViewHolder(itemView: ImageView) : RecyclerView.ViewHolder(itemView)

    /**
     * Guards the one-time HomeActivity callback: onResourceReady calls it only while this is
     * false, and submitList clears it for each new list.
     */
    var heroFirstImageLoaded = false

    private var isExpanded = false

    fun setExpanded(expanded: Boolean) {
        // Repeating the current value returns here, so calling setExpanded(true) twice rebinds the
        // rows only once.
        if (isExpanded == expanded) return
        isExpanded = expanded
        // Only the two-argument onBindViewHolder is overridden, so this payload still leads to a
        // full rebind of every row.
        notifyItemRangeChanged(0, itemCount, "expanded_state_changed")
    }

    private val diffItemCallback = object : DiffUtil.ItemCallback<HeroBannerItem>() {
        // Identity is the item id, which is also what getItemId returns for stable ids.
        override fun areItemsTheSame(oldItem: HeroBannerItem, newItem: HeroBannerItem): Boolean =
            oldItem.id == newItem.id
        // Only id, backdropPath and title count; an item whose description alone changed is
        // treated as unchanged and is not rebound.
        override fun areContentsTheSame(oldItem: HeroBannerItem, newItem: HeroBannerItem): Boolean =
            oldItem.id == newItem.id && oldItem.backdropPath == newItem.backdropPath && oldItem.title == newItem.title
    }

    /**
     * Diffing runs off the main thread, and currentList switches to the new list once the result
     * is dispatched.
     */
    internal val differ = AsyncListDiffer(this, diffItemCallback)

    companion object {
        // Built on first use and shared by every hero ImageView across all adapter instances.
        private val CINEMATIC_COLOR_FILTER: ColorMatrixColorFilter by lazy {
            val contrastMatrix = ColorMatrix(
                floatArrayOf(
                    1.12f, 0f,    0f,    0f,   5f,
                    0f,    1.12f, 0f,    0f,   5f,
                    0f,    0f,    1.18f, 0f,  12f,
                    0f,    0f,    0f,    1f,   0f
                )
            )
            val warmMatrix = ColorMatrix(
                floatArrayOf(
                    1.25f, 0f,    0f,  0f, -15f,
                    0f,    1.22f, 0f,  0f, -12f,
                    0f,    0f,    1.28f, 0f, -8f,
                    0f,    0f,    0f,  1f,  0f
                )
            )
            // postConcat applies each added matrix after the existing ones, so colours are
            // saturated first, then the contrast matrix runs, then the warm one.
            val finalMatrix = ColorMatrix()
            finalMatrix.setSaturation(1.3f)
            finalMatrix.postConcat(contrastMatrix)
            finalMatrix.postConcat(warmMatrix)
            ColorMatrixColorFilter(finalMatrix)
        }

        /** The slide under the pressed page, read at press time. */
        fun onBannerClick(holder: ViewHolder, adapter: HeroBannerAdapter, v: View) {
            // The position is read at press time, so a slide that has moved since it was bound
            // still maps to the right item.
            val position = holder.bindingAdapterPosition
            // NO_POSITION occurs while the holder is being removed, and the size check covers a
            // list that has shrunk.
            if (position != RecyclerView.NO_POSITION && position < adapter.itemCount) {
                adapter.onItemClick(adapter.differ.currentList[position])
            }
        }

        /** Gives a hero image that came in late (a focused or recycled page) its colour grade again. */
        fun loadFocusedBitmap(imageView: ImageView) {
            imageView.colorFilter = CINEMATIC_COLOR_FILTER
            imageView.invalidate()
        }
    }

    init {
        // Must be set before any holders exist; with getItemId this lets holder.itemId identify
        // the item a view currently shows.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position is captured here and reused by the listener, so its priority and first-image
        // checks use the bind-time index.
        val item = differ.currentList[position]
        val imageView = holder.itemView as ImageView
        // Use the backdrop URL for the hero image (a null backdrop path becomes an empty string)
        val imageUrl = TmdbApiClient.getBackdropUrl(item.backdropPath) ?: ""
        // Apply the cinematic colour grade
        imageView.colorFilter = CINEMATIC_COLOR_FILTER

        // Priority: HIGH for the first item, NORMAL for the others
        val priority = if (position == 0) Priority.HIGH else Priority.NORMAL

        // Listener: retry failed loads through a GlideUrl and notify HomeActivity when the first hero image is ready
        val loadListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Only a failed load of the plain string model is retried; the retry request has
                // no listener, so a second failure just shows the error drawable.
                if (model != null && model !is GlideUrl) {
                    imageView.post {
                        // Skips the retry if the view was rebound to another item before this
                        // posted block ran.
                        if (holder.itemId != item.id.toLong()) return@post
                        try {
                            Glide.with(holder.itemView.context)
                                .load(GlideUrl(imageUrl))
                                .priority(priority)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.logo)
                                .error(R.drawable.logo)
                                .thumbnail(0.15f)
                                .dontAnimate()
                                .into(imageView)
                        } catch (e2: Throwable) {
                            // Errors from starting the retry are logged and otherwise ignored.
                            Log.e("App", "Operation failed", e2)
                        }
                    }
                }
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Runs only for the image bound at index 0 and only once per submitted list.
                if (position == 0 && !heroFirstImageLoaded) {
                    heroFirstImageLoaded = true
                    // The context cast fails quietly to null for any host other than HomeActivity,
                    // and finishing or destroyed activities are skipped.
                    val activity = holder.itemView.context as? HomeActivity
                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                        try {
                            activity.onHeroFirstImageLoaded()
                        } catch (e: Throwable) {
                            Log.e("App", "Operation failed", e)
                        }
                    }
                }
                return false // allow Glide to also set the drawable
            }
        }

        // Load with Glide
        Glide.with(holder.itemView.context)
            .load(imageUrl)
            .priority(priority)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.logo)
            .error(R.drawable.logo)
            .thumbnail(0.15f)
            .dontAnimate()
            .listener(loadListener)
            .into(imageView)

        // Handle clicks
        imageView.setOnClickListener {
            // The position is resolved at click time, as in onBannerClick, so the lambda never
            // uses a stale bind-time index.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < itemCount) {
                onItemClick(differ.currentList[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view fills its parent and starts with the colour filter already set, before any
        // image arrives.
        val imageView = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to fill the whole hero region
            scaleType = ImageView.ScaleType.FIT_XY
            // Apply the cinematic colour grade
            colorFilter = CINEMATIC_COLOR_FILTER
        }
        return ViewHolder(imageView)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        try {
            val imageView = holder.itemView as ImageView
            // Cancels any in-flight request so a late image cannot land on a view that is about to
            // show a different item.
            Glide.with(holder.itemView.context).clear(imageView)
            // The filter is set again so the reused view keeps the grade. Any exception here is
            // ignored.
            imageView.colorFilter = CINEMATIC_COLOR_FILTER
        } catch (_: Exception) {}
    }

    /**
     * The count follows the differ's current list, not the most recently submitted list, until
     * diffing finishes.
     */
    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemId(position: Int): Long =
        differ.currentList[position].id.toLong()

    fun submitList(newItems: List<HeroBannerItem>) {
        // The flag is cleared before the new list is submitted, so the first image of the new list
        // can trigger HomeActivity's callback again.
        heroFirstImageLoaded = false
        differ.submitList(newItems)
    }
}
