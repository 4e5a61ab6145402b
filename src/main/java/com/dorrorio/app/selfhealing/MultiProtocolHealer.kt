package com.dorrorio.app.selfhealing

/**
 * MultiProtocolHealer — builds URL alternatives for HLS/DASH/TS swap
 * when a stream fails to load.
 */
object MultiProtocolHealer {

    private const val TAG = "MultiProtocolHealer"

    /**
     * Returns a list of URL alternatives to try when [url] fails. The list
     * is constructed from suffix-swap rules (e.g. `xxx.ts` ↔ `xxx.m3u8`).
     * The original `url` itself is never included.
     */
    fun alternativesFor(url: String): List<String> {
        val out = mutableListOf<String>()
        val lc = url.lowercase()
        // Only the first matching suffix branch applies; no match returns an empty list.
        when {
            lc.endsWith(".ts") || lc.contains(".ts?") -> {
                out.add(url.replace(".ts", ".m3u8"))
                out.add(url.replace(".ts", ".mpd"))
            }
            lc.endsWith(".m3u8") || lc.contains(".m3u8?") -> {
                out.add(url.replace(".m3u8", ".mpd"))
                out.add(url.replace(".m3u8", ".ts"))
            }
            lc.endsWith(".mpd") || lc.contains(".mpd?") -> {
                out.add(url.replace(".mpd", ".m3u8"))
            }
        }
        // Removes candidates equal to the input, e.g. "x.TS", where the case-sensitive replace
        // changes nothing.
        return out.filter { it != url }
    }
}
