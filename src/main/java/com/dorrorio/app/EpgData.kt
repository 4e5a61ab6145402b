/*
 * Holds the listings of a short EPG answer; decoded() returns a copy whose titles and descriptions
 * are turned from Base64 into UTF-8 text, with every other field kept.
 */
package com.dorrorio.app

import android.util.Base64
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

/** Answer of the Xtream get_short_epg action: the channel's coming programmes. */
data class EpgData(
    @SerializedName("epg_listings") @Json(name = "epg_listings") val epgListings: List<EpgListing>?
) {
    /** The protocol sends each title and description Base64-encoded; this copy holds them as text. */
    fun decoded() = copy(epgListings = epgListings?.map { it.copy(title = decode(it.title), description = decode(it.description)) })

    /**
     * A null field stays null. Base64.DEFAULT accepts line breaks, and malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    private fun decode(text: String?) = text?.let { String(Base64.decode(it, Base64.DEFAULT), Charsets.UTF_8) }
}
