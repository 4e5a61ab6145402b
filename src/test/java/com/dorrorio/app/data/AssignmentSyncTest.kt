/*
 * Checks that AssignmentCredentialBridge.syncToSharedPreferences copies playlist assignments
 * stored through the Room DAO into the "DorroRioPrefs" keys. Each test writes rows with the DAO,
 * runs the sync, then reads the keys back, either directly or through VodConfig. The database
 * comes from AppDatabase.getInstance, so the @Before step empties the table to leave only the rows
 * each test writes. The second test also deletes every row and syncs again, and then expects the
 * keys to be gone.
 */
package com.dorrorio.app.data

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Assignments saved in Room reach "DorroRioPrefs", where the login and content screens read them. */
@RunWith(RobolectricTestRunner::class)
class AssignmentSyncTest {
    /**
     * Robolectric's application context, so the preferences and database read here are the ones
     * the sync opens with the same context.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(context).playlistAssignmentDao()
    private val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)

    @Before
    fun emptyTable() = runBlocking { dao.deleteAll() }

    @Test
    fun xtreamAssignmentBecomesLoginCredentials() = runBlocking {
        // A completed xtream row: its host, user and password are expected under server_url,
        // username and password, and login_type becomes "xtream".
        dao.upsert(PlaylistAssignmentEntity(
            assignmentId = 7, playlistId = 3, playlistName = "Admin", sourceType = "xtream",
            xtreamHost = "http://iptv.local:8080", xtreamUsername = "alice", xtreamPassword = "secret",
            status = "completed", totalLive = 12,
        ))
        AssignmentCredentialBridge.syncToSharedPreferences(context)

        assertEquals("http://iptv.local:8080", prefs.getString("server_url", null))
        assertEquals("alice", prefs.getString("username", null))
        assertEquals("secret", prefs.getString("password", null))
        assertEquals("xtream", prefs.getString("login_type", null))
    }

    @Test
    fun sourcesAreChosenByTypeAndClearedWhenRemoved() = runBlocking {
        // Three rows of different source types share the table, so the sync must take the live
        // server from the xtream row, the VOD server from the vod_api row and the playlist from
        // the m3u_url row.
        dao.upsert(PlaylistAssignmentEntity(
            assignmentId = 9, playlistId = 1, playlistName = "Live", sourceType = "xtream",
            xtreamHost = "http://live.local", xtreamUsername = "l", xtreamPassword = "lp", totalLive = 5,
        ))
        dao.upsert(PlaylistAssignmentEntity(
            assignmentId = 4, playlistId = 2, playlistName = "Films", sourceType = "vod_api",
            xtreamVodHost = "http://vod.local", xtreamVodUsername = "v", xtreamVodPassword = "vp",
            totalVod = 40, hideFromUser = true,
        ))
        dao.upsert(PlaylistAssignmentEntity(
            assignmentId = 2, playlistId = 5, playlistName = "List", sourceType = "m3u_url",
            m3uUrl = "http://lists.local/a.m3u",
        ))
        AssignmentCredentialBridge.syncToSharedPreferences(context)

        assertEquals("http://live.local", prefs.getString("server_url", null))
        // VOD credentials are read back through VodConfig, so this test holds whatever keys
        // VodConfig keeps them under.
        assertEquals("http://vod.local", VodConfig.getServerUrl(context))
        assertEquals("v", VodConfig.getUsername(context))
        assertEquals("vp", VodConfig.getPassword(context))
        assertEquals("http://lists.local/a.m3u", prefs.getString("m3u_url", null))
        // With these three rows, login_type ends as "m3u_url" even though an xtream row is
        // present.
        assertEquals("m3u_url", prefs.getString("login_type", null))
        // The vod_api row's hideFromUser flag reaches hide_from_user; the default false would fail
        // the check.
        assertEquals(true, prefs.getBoolean("hide_from_user", false))

        // After the table is emptied, a second sync must remove the keys, vod_api_url among them,
        // rather than leave the last values in place.
        dao.deleteAll()
        AssignmentCredentialBridge.syncToSharedPreferences(context)
        listOf("server_url", "username", "vod_api_url", "m3u_url", "login_type").forEach {
            assertFalse(it, prefs.contains(it))
        }
    }
}
