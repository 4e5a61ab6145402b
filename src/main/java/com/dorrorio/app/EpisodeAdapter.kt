/*
 * Shows a list of episodes as cards in a RecyclerView and reports which one is clicked. New lists
 * go through submitList into an AsyncListDiffer, which diffs them against the current list off the
 * main thread and then notifies this adapter. Every bind, count, item id and click reads the
 * differ's currentList. Stable item ids come from getItemId, so each episode's id should be unique
 * within one list. Thumbnails load through Glide and are cleared when a holder is recycled.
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

class EpisodeAdapter(
    internal val onEpisodeClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    private val diffItemCallback = object : DiffUtil.ItemCallback<Episode>() {

        override fun areItemsTheSame(oldItem: Episode, newItem: Episode): Boolean =
            oldItem.getEpisodeIdAsInt() == newItem.getEpisodeIdAsInt()

        // Only these four fields decide whether an already bound card is redrawn; a change to
        // durationSecs alone, for example, leaves the old text on screen.
        override fun areContentsTheSame(oldItem: Episode, newItem: Episode): Boolean =
            oldItem.title == newItem.title &&
            oldItem.episodeNum == newItem.episodeNum &&
            oldItem.info?.plot == newItem.info?.plot &&
            oldItem.info?.movieImage == newItem.info?.movieImage
    }
    internal val differ = AsyncListDiffer(this, diffItemCallback)

    // Item ids come from the episode id, falling back to the position
    init {
        setHasStableIds(true)
    }

    inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.episodeThumbnail)
        val episodeNumber: TextView = itemView.findViewById(R.id.episodeNumber)
        val title: TextView = itemView.findViewById(R.id.episodeTitle)
        val duration: TextView = itemView.findViewById(R.id.episodeDuration)
        val description: TextView = itemView.findViewById(R.id.episodeDescription)

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is NO_POSITION when the holder no longer maps to an item,
                // for example while it is being removed, and such clicks are ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // Safe access to differ list
                    val currentList = differ.currentList
                    // A click can arrive after a shorter list has been applied, so the position is
                    // checked against that list before indexing.
                    if (position < currentList.size) {
                        onEpisodeClick(currentList[position])
                    }
                }
            }
            
            itemView.setOnFocusChangeListener { v, hasFocus ->
                val scale = if (hasFocus) 1.05f else 1f
                v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
                v.elevation = if (hasFocus) 8f else 2f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episode_card, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = differ.currentList[position]
        
        // With no episodeNum the card falls back to its position plus one, so the first card reads
        // E1.
        holder.episodeNumber.text = "E${episode.episodeNum ?: (holder.bindingAdapterPosition + 1)}"
        holder.title.text = episode.title ?: "Episode ${episode.episodeNum ?: (holder.bindingAdapterPosition + 1)}"
        
        val durationSecs = episode.info?.durationSecs
        // Seconds are shown as whole minutes by integer division, so 150 gives "2m" and 59 gives
        // "0m"; zero, negative or missing seconds fall back to the text duration, else an empty
        // string.
        val duration = if (durationSecs != null && durationSecs > 0) {
            "${durationSecs / 60}m"
        } else {
            episode.info?.duration ?: ""
        }
        
        holder.duration.text = duration
        holder.description.text = episode.info?.plot ?: ""
        
        val imageUrl = episode.info?.movieImage
        if (imageUrl.isNullOrBlank()) {
            holder.thumbnail.setImageResource(R.drawable.logo)
        } else {
            Glide.with(holder.itemView.context)
                .load(imageUrl)
                .dontAnimate()
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .centerCrop()
                .override(300, 170)
                .into(holder.thumbnail)
        }
    }
    
    override fun onViewRecycled(holder: EpisodeViewHolder) {
        super.onViewRecycled(holder)
        // Cancels any pending load and drops the image, so a reused card neither shows nor later
        // receives the previous episode's thumbnail.
        Glide.with(holder.itemView.context).clear(holder.thumbnail)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemId(position: Int): Long {
        return differ.currentList[position].getEpisodeIdAsInt()?.toLong() ?: position.toLong()
    }

    fun submitList(newEpisodes: List<Episode>) {
        differ.submitList(newEpisodes)
    }

    companion object {
        /**
         * Forwards to the adapter's click callback; the view argument is not read.
         */
        fun onEpisodeItemClick(adapter: EpisodeAdapter, episode: Episode, v: View) = adapter.onEpisodeClick(episode)

        /** The card focus of [EpisodeViewHolder]: 5% larger and raised while focused. */
        @JvmStatic fun onItemFocusChange(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.05f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
            v.elevation = if (hasFocus) 8f else 2f
        }
    }
}
