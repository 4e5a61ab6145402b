/*
 * Shows a list of Season entries as selectable tabs in a RecyclerView. AsyncListDiffer diffs each
 * submitted list, and every read goes through differ.currentList. One selected index is shared by
 * binding, clicks and setSelectedSeason. A click moves that index and then calls onSeasonClick,
 * and binding marks only the row at that index as selected. Item ids come from season numbers.
 */
package com.dorrorio.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder

/**
 * RecyclerView adapter for the season tabs.
 */
class SeasonAdapter(
    internal val onSeasonClick: (Season) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    /**
     * This is an index into differ.currentList, not a season number. It starts at the first row
     * and is changed only through setSelectedSeason.
     */
    internal var selectedPosition = 0

    private val diffItemCallback = object : DiffUtil.ItemCallback<Season>() {
        // Rows match by season number alone, so a renamed season counts as the same row with
        // changed content.
        override fun areItemsTheSame(oldItem: Season, newItem: Season): Boolean =
            oldItem.seasonNumber == newItem.seasonNumber
        
        override fun areContentsTheSame(oldItem: Season, newItem: Season): Boolean =
            oldItem.seasonNumber == newItem.seasonNumber && oldItem.name == newItem.name
    }
    internal val differ = AsyncListDiffer(this, diffItemCallback)

    /**
     * Stable ids come from getItemId, which needs each season number to be unique within a list.
     */
    init { setHasStableIds(true) }

    inner class SeasonViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val seasonTabText: TextView = itemView.findViewById(R.id.seasonTabText)
        
        init {
            // Selects the clicked season and reports it to the caller
            itemView.setOnClickListener {
                // NO_POSITION covers a holder whose row was removed or is waiting for layout. The
                // size check guards against the list having changed since then.
                val pos = bindingAdapterPosition
                if (pos != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    val newList = differ.currentList
                    if (pos < newList.size) {
                        val season = newList[pos]
                        // The selection moves before the callback runs, so the callback already
                        // sees the new selection.
                        setSelectedSeason(season.seasonNumber)
                        onSeasonClick(season)
                    }
                }
            }
            
            itemView.setOnFocusChangeListener(FocusScaleListener(itemView, 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder =
        SeasonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_season_tab, parent, false))

    override fun getItemCount(): Int = differ.currentList.size
    
    override fun getItemId(position: Int): Long = differ.currentList[position].seasonNumber.toLong()

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = differ.currentList[position]
        val isSelected = position == selectedPosition
        
        // A null name falls back to the number, e.g. seasonNumber 2 shows "Season 2".
        holder.seasonTabText.text = season.name ?: "Season ${season.seasonNumber}"
        holder.itemView.isSelected = isSelected
    }

    override fun onViewRecycled(holder: SeasonViewHolder) {
        super.onViewRecycled(holder)
        MiniPlayerNavigationLoadShedder.resetViewStyle(holder.itemView)
    }

    fun setSelectedSeason(seasonNumber: Int) {
        val newIndex = differ.currentList.indexOfFirst { it.seasonNumber == seasonNumber }
        // Unknown season numbers and the already selected row are ignored. Otherwise both the old
        // and new rows are rebound, e.g. picking season 3 in [1, 2, 3] from index 0 refreshes rows
        // 0 and 2.
        if (newIndex != -1 && newIndex != selectedPosition) {
            val oldPos = selectedPosition
            selectedPosition = newIndex
            notifyItemChanged(oldPos)
            notifyItemChanged(newIndex)
        }
    }

    fun submitList(newSeasons: List<Season>) {
        // The diff runs asynchronously, so currentList and getItemCount change only once it is
        // applied.
        differ.submitList(newSeasons)
    }

    companion object {
        fun onSeasonClicked(adapter: SeasonAdapter, season: Season, position: Int, v: View) {
            adapter.setSelectedSeason(season.seasonNumber)
            adapter.onSeasonClick(season)
        }

        /** The tab focus of [SeasonViewHolder] ([FocusScaleListener] case 1). */
        @JvmStatic fun onItemFocusChange(v: View, hasFocus: Boolean) = FocusScaleListener(v, 1).onFocusChange(v, hasFocus)
    }
}
