/*
 * Holds one parsed playlist entry as plain values; streamUrl and type return url and category
 * unchanged.
 */
package com.dorrorio.app

/**
 * One playlist entry read by M3UParser. [category] is "live", "vod" or "series"; [group] is the
 * playlist's group-title.
 */
data class M3UChannel(
    val id: String,
    val name: String,
    val url: String,
    val logo: String?,
    val category: String,
    val group: String?,
    val tvgId: String?,
    val tvgName: String?
) {
    val streamUrl: String get() = url
    val type: String get() = category
}
