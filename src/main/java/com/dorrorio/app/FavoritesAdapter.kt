/*
 * Shows favorite items in a RecyclerView and keeps them in an AsyncListDiffer, so updates from
 * submitList or removeItem are diffed off the main thread and only changed rows are redrawn. Each
 * bound row shows the name, a type label and a Glide-loaded poster, and gets click and focus
 * listeners on the row and its delete button. handleItemClick and handleDeleteClick check the
 * holder's current position against the differ's list before calling the constructor callbacks.
 * Recycling clears the image request and the focus styling.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder

class FavoritesAdapter(
    private val onItemClick: (FavoriteItem) -> Unit,
    private val onDeleteClick: (FavoriteItem, Int) -> Unit
) : RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder>() {
    
    /**
     * Rows match by id and type together, so one id under two types counts as two items. Contents
     * also compare name and image URL, which with type are the fields a row shows.
     */
    private val diffItemCallback = object : DiffUtil.ItemCallback<FavoriteItem>() {
        override fun areItemsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean {
            return oldItem.id == newItem.id && oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean {
            return oldItem.id == newItem.id &&
                   oldItem.type == newItem.type &&
                   oldItem.name == newItem.name &&
                   oldItem.imageUrl == newItem.imageUrl
        }
    }
    
    private val differ = AsyncListDiffer(this, diffItemCallback)
    
    class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val posterImage: ImageView = view.findViewById(R.id.favoritePosterImage)
        val titleText: TextView = view.findViewById(R.id.favoriteTitle)
        val typeText: TextView = view.findViewById(R.id.favoriteType)
        val deleteButton: ImageButton = view.findViewById(R.id.btnDeleteFavorite)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_favorite, parent, false)
        return FavoriteViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val item = differ.currentList[position]

        holder.titleText.text = item.name
        
        val typeStr = when (item.type) {
            FavoriteType.LIVE_CHANNEL -> "LIVE TV"
            FavoriteType.MOVIE -> "MOVIE"
            FavoriteType.TV_SHOW -> "TV SHOW"
        }
        holder.typeText.text = typeStr

        val context = holder.itemView.context
        // Null, empty or whitespace-only URLs skip Glide and set the placeholder directly.
        if (item.imageUrl.isNullOrBlank()) {
            holder.posterImage.setImageResource(R.drawable.ic_channel_placeholder)
        } else {
            Glide.with(context)
                .load(item.imageUrl)
                .dontAnimate()
                .placeholder(R.drawable.ic_channel_placeholder)
                .error(R.drawable.ic_channel_placeholder)
                .override(300, 450)
                .centerCrop()
                .into(holder.posterImage)
        }

        holder.itemView.setOnClickListener(FavoriteItemClickListener(holder, this, 1))
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            animateFocusScaleSmall(v, hasFocus)
        }

        holder.deleteButton.setOnClickListener(FavoriteItemClickListener(holder, this, 0))
        holder.deleteButton.setOnFocusChangeListener { v, hasFocus ->
            animateFocusScaleLarge(v, hasFocus)
        }
    }

    override fun onViewRecycled(holder: FavoriteViewHolder) {
        super.onViewRecycled(holder)
        // Cancels any pending poster load so a late result cannot land in this view after it is
        // reused for another item. It also resets the styling applied by the focus handlers.
        Glide.with(holder.itemView.context).clear(holder.posterImage)
        MiniPlayerNavigationLoadShedder.resetViewStyle(holder.itemView)
        MiniPlayerNavigationLoadShedder.resetViewStyle(holder.deleteButton)
    }
    
    override fun getItemCount() = differ.currentList.size
    
    init {
        setHasStableIds(true)
    }

    /**
     * Puts the id's hash in the upper 32 bits and the type ordinal in the lower bits. For example,
     * hash 5 with ordinal 1 gives (5 shl 32) or 1 = 21474836481, so one id under different types
     * gets different item ids.
     */
    override fun getItemId(position: Int): Long {
        val item = differ.currentList[position]
        // Gabungkan ID string dengan tipe
        return (item.id.hashCode().toLong() shl 32) or item.type.ordinal.toLong()
    }
    
    fun removeItem(position: Int) {
        // Copies the list because the differ's list is read-only and a new instance is needed to
        // start a diff. An out-of-range position leaves the list unchanged.
        val currentList = differ.currentList.toMutableList()
        if (position >= 0 && position < currentList.size) {
            currentList.removeAt(position)
            differ.submitList(currentList)
        }
    }
    
    fun submitList(newItems: List<FavoriteItem>) {
        // The diff runs in the background, so currentList and getItemCount reflect the new items
        // only after it completes.
        differ.submitList(newItems)
    }

    companion object {
        @JvmStatic
        fun handleItemClick(holder: FavoriteViewHolder, adapter: FavoritesAdapter, v: View) {
            // The position can be NO_POSITION, or lag behind the list while an update is pending,
            // so it is checked against the list before use.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < adapter.differ.currentList.size) {
                adapter.onItemClick(adapter.differ.currentList[pos])
            }
        }

        @JvmStatic
        fun handleDeleteClick(holder: FavoriteViewHolder, adapter: FavoritesAdapter, v: View) {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < adapter.differ.currentList.size) {
                adapter.onDeleteClick(adapter.differ.currentList[pos], pos)
            }
        }

        @JvmStatic
        fun animateFocusScaleLarge(v: View, hasFocus: Boolean) {
            // When applyStyle returns true it has handled focus itself and the plain animation is
            // skipped. Otherwise gaining focus scales to 1.1 over 100 ms and losing it returns to
            // 1.0.
            if (MiniPlayerNavigationLoadShedder.applyStyle(v, hasFocus, 1.06f, 0.0f, 0.0f, 0.0f, null, null)) return
            v.animate().scaleX(if (hasFocus) 1.1f else 1.0f).scaleY(if (hasFocus) 1.1f else 1.0f).setDuration(100).start()
        }
        
        @JvmStatic
        fun animateFocusScaleSmall(v: View, hasFocus: Boolean) {
            // Rows use a gentler 1.05 scale over 150 ms.
            if (MiniPlayerNavigationLoadShedder.applyStyle(v, hasFocus, 1.04f, 4.0f, 0.0f, 0.0f, null, null)) return
            v.animate().scaleX(if (hasFocus) 1.05f else 1.0f).scaleY(if (hasFocus) 1.05f else 1.0f).setDuration(150).start()
        }
    }
}
