package com.dorrorio.app

import android.util.Log
import java.util.regex.Pattern

/**
 * M3U Playlist Parser
 * 
 * Parses M3U/M3U8 playlist files to extract channel information.
 */
class M3UParser {
    companion object {
        /**
         * The duration is optional and may be negative; group 2 captures everything after it,
         * including attributes and the title.
         */
        private val EXTINF_PATTERN = Pattern.compile("#EXTINF:(-?\\d+)?\\s*(.*)", Pattern.CASE_INSENSITIVE)
        /**
         * The attribute patterns capture the quoted value, so an attribute written as "" yields an
         * empty string rather than null.
         */
        private val TVG_ID_PATTERN = Pattern.compile("tvg-id=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
        private val TVG_NAME_PATTERN = Pattern.compile("tvg-name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
        private val TVG_LOGO_PATTERN = Pattern.compile("tvg-logo=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
        private val GROUP_TITLE_PATTERN = Pattern.compile("group-title=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)

        // Keywords for live TV detection (to distinguish from movies/series)
        private val liveKeywords = listOf(
            "live", "tv", "news", "sports", "sport", "football", "soccer",
            "basketball", "cricket", "tennis", "boxing", "ufc", "wwe",
            "golf", "hockey", "baseball", "channel", "channels",
            "broadcast", "24/7", "24x7"
        )
        
        // Keywords for movies
        private val movieKeywords = listOf("movie", "movies", "film", "films", "vod", "cinema", "flick")
        
        // Keywords for series/shows
        private val seriesKeywords = listOf("series", "tv show", "tv shows", "episode", "episodes", "season", "anime", "documentary", "documentaries")

        /**
         * Guesses the category based on group title or URL
         */
        fun guessCategory(groupTitle: String?, url: String): String {
            // A null group title becomes "", so no group keyword can match and only the URL
            // decides.
            val lowerGroup = groupTitle?.lowercase() ?: ""
            val lowerUrl = url.lowercase()
            
            // Check for movie indicators
            if (movieKeywords.any { lowerGroup.contains(it) }) {
                // Order matters. Movie and series keywords are checked before live ones because
                // "tv show" also contains "tv", and both run before any URL check.
                return "vod"
            }
            
            // Check for series indicators
            if (seriesKeywords.any { lowerGroup.contains(it) }) {
                return "series"
            }
            
            // Check URL patterns for VOD
            if (lowerUrl.contains("/movie/") || lowerUrl.contains("/movies/")) {
                return "vod"
            }
            
            // Check URL patterns for Series
            if (lowerUrl.contains("/series/") || lowerUrl.contains("/episode/")) {
                return "series"
            }
            
            // Check for .mp4, .mkv, .avi extensions (typically VOD)
            if (lowerUrl.contains(".mp4") || lowerUrl.contains(".mkv") || lowerUrl.contains(".avi")) {
                // Could be movie or series episode
                if (lowerUrl.contains("s0") || lowerUrl.contains("s1") || lowerUrl.contains("s2") ||
                    lowerUrl.contains("e0") || lowerUrl.contains("e1") || lowerUrl.contains("e2") ||
                    lowerUrl.contains("season") || lowerUrl.contains("episode")) {
                    // These short tokens match anywhere in the lowercased URL. For example,
                    // "show_s01e02.mkv" gives "series", while "film.mkv" gives "vod".
                    return "series"
                }
                return "vod"
            }
            
            // Check for live TV indicators in group title
            if (liveKeywords.any { lowerGroup.contains(it) }) {
                // This runs only after the file-extension check, so an ".mp4" URL in a "Sports"
                // group is still "vod".
                return "live"
            }
            
            // Check URL for stream patterns
            if (lowerUrl.contains(".m3u8") || lowerUrl.contains(".ts")) {
                // This branch and the fallthrough both return "live", so anything not recognised
                // as vod or series is live.
                return "live"
            }
            
            // Default to live TV
            return "live"
        }

        /**
         * Parses M3U playlist content into a list of channels
         * 
         * @param m3uContent The raw M3U playlist content
         * @return List of parsed M3U channels
         */
        fun parse(m3uContent: String): List<M3UChannel> {
            val channels = mutableListOf<M3UChannel>()
            val lines = m3uContent.lines()

            // Check for valid M3U header
            if (!m3uContent.contains("#EXTM3U")) {
                Log.w("M3UParser", "Invalid M3U content - missing #EXTM3U header")
                return emptyList()
            }

            // Holds only the most recent EXTINF line. A second EXTINF before a URL replaces the
            // first.
            var pendingExtinf: String? = null
            var channelIndex = 0

            for (rawLine in lines) {
                val line = rawLine.trim()

                // Skip empty lines
                if (line.isEmpty()) continue

                // Check for EXTM3U header (already validated)
                if (line.startsWith("#EXTM3U")) continue
                
                // Check for EXTINF line (contains channel metadata)
                if (line.startsWith("#EXTINF")) {
                    pendingExtinf = line
                    continue
                }
                
                // Check if line is a URL
                if (line.startsWith("http")) {
                    // A URL with no pending EXTINF is dropped, but it still clears the pending
                    // entry below. So each EXTINF applies to at most one URL.
                    if (pendingExtinf != null) {
                        try {
                            // Extract metadata from EXTINF line
                            val tvgId = extractGroup(pendingExtinf, TVG_ID_PATTERN)
                            val tvgName = extractGroup(pendingExtinf, TVG_NAME_PATTERN)
                            val tvgLogo = extractGroup(pendingExtinf, TVG_LOGO_PATTERN)
                            val groupTitle = extractGroup(pendingExtinf, GROUP_TITLE_PATTERN)
                            
                            // Extract channel name (part after comma)
                            val channelName = if (pendingExtinf.contains(',')) {
                                // The name is taken after the first comma, so a comma inside an
                                // attribute value splits there. A trailing comma gives "Unknown
                                // Channel".
                                val commaIndex = pendingExtinf.indexOf(',')
                                if (commaIndex >= 0 && commaIndex < pendingExtinf.length - 1) {
                                    pendingExtinf.substring(commaIndex + 1).trim()
                                } else {
                                    "Unknown Channel"
                                }
                            } else {
                                "Unknown Channel"
                            }
                            
                            val channel = M3UChannel(
                                id = "m3u_${channelIndex}_${System.currentTimeMillis()}",
                                name = channelName,
                                url = line,
                                logo = tvgLogo,
                                category = guessCategory(groupTitle, line),
                                group = groupTitle,
                                tvgId = tvgId,
                                tvgName = tvgName
                            )
                            
                            channels.add(channel)
                        } catch (e: Exception) {
                            Log.e("M3UParser", "Error parsing channel: ${e.message}")
                        }
                        
                        // The index advances even when building the channel failed. Within one
                        // parse, ids stay distinct because of the index, not the timestamp.
                        channelIndex++
                    }
                    
                    // Reset pending info for next channel
                    pendingExtinf = null
                }
            }

            Log.d("M3UParser", "Parsed ${channels.size} channels from M3U content")
            return channels
        }
        
        /**
         * Returns the first match only, and null when the attribute is absent.
         */
        private fun extractGroup(input: String, pattern: Pattern): String? {
            val matcher = pattern.matcher(input)
            return if (matcher.find()) {
                matcher.group(1)
            } else {
                null
            }
        }
    }
}
