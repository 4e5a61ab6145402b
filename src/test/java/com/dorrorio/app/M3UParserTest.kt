/*
 * Feeds a small playlist to M3UParser.parse and hands the result to M3UDataManager. It checks
 * which entries survive, their order, type and logo, and how the manager splits them by type. The
 * playlist holds one good entry of each kind, an #EXTINF whose next line is not a URL, and a
 * trailing URL with no #EXTINF before it.
 */
package com.dorrorio.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A downloaded M3U playlist parsed and handed to M3UDataManager, as the M3U login's Home does. */
@RunWith(RobolectricTestRunner::class)
class M3UParserTest {
    @Test
    fun entryWithABadUrlLineIsDroppedAndTheRestAreSorted() {
        val playlist = """
            #EXTM3U
            #EXTINF:-1 tvg-id="news.one" tvg-logo="http://h/logo.png" group-title="News",News One
            http://h/live/u/p/1.m3u8
            #EXTINF:-1 group-title="Movies",Broken Movie
            ftp//not a url
            #EXTINF:-1 group-title="Movies",Harbor Lights (2021)
            http://h/movie/u/p/2.mp4
            #EXTINF:0,Metro Detectives S01E02
            http://h/series/u/p/3.mkv
            http://h/orphan-url-without-extinf.ts
        """.trimIndent()

        val channels = M3UParser.parse(playlist)
        // Only the three entries whose #EXTINF is followed by a proper URL remain. The entry with
        // the broken line and the orphan URL are both gone.
        assertEquals(listOf("News One", "Harbor Lights (2021)", "Metro Detectives S01E02"), channels.map { it.name })
        // The third entry has no group-title, yet it is still expected to have the series type.
        assertEquals(listOf("live", "vod", "series"), channels.map { it.type })
        assertEquals("http://h/logo.png", channels[0].logo)

        M3UDataManager.setChannels(channels)
        assertTrue(M3UDataManager.isLoaded)
        // setChannels must fill both the isLoaded flag and the per-type lists, so the live list
        // holds only the news stream's URL.
        assertEquals(listOf("http://h/live/u/p/1.m3u8"), M3UDataManager.liveChannels.map { it.streamUrl })
        assertEquals(listOf("Harbor Lights (2021)"), M3UDataManager.getVodChannels().map { it.name })
        // A lone URL line without #EXTINF yields an empty list rather than an error.
        assertTrue(M3UParser.parse("http://h/only-a-url.ts").isEmpty())
    }
}
