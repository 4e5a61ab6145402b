/*
 * Cleans and scores playlist URL strings. cleanPlaylist trims entries, drops empty or badly
 * formatted ones and removes repeats, keeping the first. validate walks the raw list and puts each
 * entry into exactly one count, then derives a percentage score. Both rely on the shared format
 * check.
 */
package com.dorrorio.app.selfhealing

import java.util.Locale

/**
 * Cleans and validates playlist data.
 * Removes empty, invalid, and duplicate entries.
 */
object PlaylistValidator {

    private const val TAG = "PlaylistValidator"

    data class HealthReport(
        val totalEntries: Int,
        val validEntries: Int,
        val invalidEntries: Int,
        val duplicates: Int,
        val score: Int // 0-100
    )

    /**
     * Clean a list of URLs/entries: remove empty, invalid format, duplicate.
     */
    fun cleanPlaylist(urls: List<String>): List<String> {
        return urls
            .map { it.trim() }
            .filter { it.isNotEmpty() && it.isFormatValid() }
            .distinct()
    }

    /**
     * Validate and produce health report.
     */
    fun validate(urls: List<String>): HealthReport {
        if (urls.isEmpty()) return HealthReport(0, 0, 0, 0, 0)

        val seen = mutableSetOf<String>()
        var valid = 0
        var invalid = 0
        var duplicates = 0

        urls.forEach { url ->
            val trimmed = url.trim()
            if (trimmed.isEmpty()) {
                invalid++
            } else if (!seen.add(trimmed)) {
                duplicates++
            } else if (trimmed.isFormatValid()) {
                valid++
            } else {
                invalid++
            }
        }

        // Integer division truncates, so 2 valid out of 3 entries gives 66.
        val score = if (urls.isNotEmpty()) ((valid * 100) / urls.size) else 0
        return HealthReport(urls.size, valid, invalid, duplicates, score)
    }

    private fun String.isFormatValid(): Boolean {
        val lower = lowercase(Locale.ROOT)
        return (lower.startsWith("http://") || lower.startsWith("https://") ||
                lower.startsWith("rtmp://") || lower.startsWith("rtsp://"))
            && lower.length > 10
    }
}
