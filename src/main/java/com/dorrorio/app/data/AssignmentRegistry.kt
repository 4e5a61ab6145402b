/*
 * Turns the stored playlist assignments into lists of server credentials for the live, series and
 * movie screens, and reports whether any assignment exists. Each credentials method loads every
 * row through PlaylistAssignmentDao, keeps the rows that fit its content type, and maps each one
 * to a Credentials value. The series and movie methods use the same fallback: values from the
 * separate VOD host, username and password fields win over the main Xtream fields when they are
 * non-empty. No state is kept between calls, and any failure becomes an empty or false result
 * after an error log.
 */
package com.dorrorio.app.data

import android.content.Context
import android.util.Log
import com.dorrorio.app.LiveTvActivity
import com.dorrorio.app.MoviesActivity
import com.dorrorio.app.TvShowsActivity

/**
 * Lightweight facade over Room + PlaylistAssignmentDao for use by LiveTvActivity,
 * MoviesActivity and TvShowsActivity.
 *
 * Reads from the Room database and returns content-specific
 * credentials for each assignment.  No SharedPreferences dependency.
 */
object AssignmentRegistry {

    // ─── Credentials data class ──────────────────────────────────────────────────

    data class Credentials(
        val assignmentId: Int,
        val playlistName: String,
        val serverUrl: String,
        val username:  String,
        val password:  String,
    )

    // ─── Live TV ────────────────────────────────────────────────────────────────

    /**
     * Returns all Xtream Live assignments that have a host and username.
     * Filters to assignments that have live channels or have no counts yet
     * (totalLive == 0 AND both VOD/series == 0).
     */
    suspend fun getLiveCredentials(activity: LiveTvActivity): List<Credentials> {
        return try {
            // The DAO is fetched on every call, with the activity serving as the Context for
            // AppDatabase.getDatabase.
            val dao = AppDatabase.getDatabase(activity).playlistAssignmentDao()
            // getAll sorts by assignment_id ascending, and filter and map keep that order, so the
            // returned ids ascend too.
            val all = dao.getAll()
            // Only "xtream" rows with a non-empty host and username pass. A row with totalLive 0,
            // totalVod 5 and totalSeries 0 is dropped, while a row whose three counts are all 0 is
            // kept because its counts are not filled in yet.
            val result =
                all.filter { a ->
                    a.sourceType == "xtream" &&
                           a.xtreamHost.isNotEmpty() &&
                           a.xtreamUsername.isNotEmpty() &&
                           (a.totalLive > 0 || (a.totalLive == 0 && a.totalVod == 0 && a.totalSeries == 0))
                }
                    .map { a ->
                        Credentials(
                            assignmentId = a.assignmentId,
                            playlistName = a.playlistName,
                            serverUrl    = a.xtreamHost,
                            username     = a.xtreamUsername,
                            password     = a.xtreamPassword,
                        )
                    }
            // Only the count and the assignment ids are logged, never usernames or passwords.
            Log.i(
                "AssignmentRegistry",
                "getLiveCredentials: ${result.size} assignment(s) → " +
                    result.map { it.assignmentId },
            )
            result
        } catch (e: Exception) {
            // Any Exception, including one thrown while opening the database, is logged here and
            // then treated as "no assignments".
            Log.e("AssignmentRegistry", "getLiveCredentials FAILED: ${e.message}")
            emptyList()
        }
    }

    // ─── Series (TV Shows) ──────────────────────────────────────────────────────

    /**
     * Returns all Xtream assignments that contain series, plus vod_api assignments with a host.
     * VOD is served from xtream_vod_host if set; otherwise falls back to xtream_host.
     * Username and password fall back the same way.
     */
    suspend fun getSeriesCredentials(activity: TvShowsActivity): List<Credentials> {
        return try {
            val dao = AppDatabase.getDatabase(activity).playlistAssignmentDao()
            val all = dao.getAll()
            // An "xtream" row needs at least one series and a non-empty xtreamHost. A "vod_api"
            // row needs either host, with no count check. Any other sourceType is excluded, so an
            // "xtream" row with only xtreamVodHost set is dropped.
            val result =
                all.filter { a ->
                    when (a.sourceType) {
                        "xtream" -> a.totalSeries > 0 &&
                            a.xtreamHost.isNotEmpty()
                        "vod_api" -> a.xtreamVodHost.isNotEmpty() ||
                            a.xtreamHost.isNotEmpty()
                        else -> false
                    }
                }
                    .map { a ->
                        val host =
                            when {
                                // This arm and the next both pick xtreamVodHost whenever it is
                                // non-empty, so the source type never changes the outcome. A
                                // "vod_api" row with an empty VOD host and xtreamHost "h" gets
                                // "h". The filter above guarantees at least one host is non-empty.
                                a.sourceType == "vod_api" && a.xtreamVodHost.isNotEmpty() -> a.xtreamVodHost
                                a.sourceType != "vod_api" && a.xtreamVodHost.isNotEmpty()  -> a.xtreamVodHost
                                else -> a.xtreamHost
                            }
                        // The username and password fall back independently of the host. A row
                        // with only xtreamVodHost set is therefore paired with the main
                        // xtreamUsername and xtreamPassword.
                        val user = if (a.xtreamVodUsername.isNotEmpty()) a.xtreamVodUsername else a.xtreamUsername
                        val pass = if (a.xtreamVodPassword.isNotEmpty()) a.xtreamVodPassword else a.xtreamPassword
                        Credentials(
                            assignmentId = a.assignmentId,
                            playlistName = a.playlistName,
                            serverUrl    = host,
                            username     = user,
                            password     = pass,
                        )
                    }
            Log.i(
                "AssignmentRegistry",
                "getSeriesCredentials: ${result.size} assignment(s) → " +
                    result.map { it.assignmentId },
            )
            result
        } catch (e: Exception) {
            // A failure returns an empty list, which callers cannot tell apart from having no
            // matching assignments.
            Log.e("AssignmentRegistry", "getSeriesCredentials FAILED: ${e.message}")
            emptyList()
        }
    }

    // ─── VOD (Movies) ───────────────────────────────────────────────────────────

    /**
     * Returns all Xtream assignments that contain movies, plus vod_api assignments with a host.
     * Same logic as getSeriesCredentials but for VOD content.
     */
    suspend fun getVodCredentials(activity: MoviesActivity): List<Credentials> {
        return try {
            val dao = AppDatabase.getDatabase(activity).playlistAssignmentDao()
            val all = dao.getAll()
            // This filter matches the series one, except that an "xtream" row needs totalVod > 0
            // instead of totalSeries.
            val result =
                all.filter { a ->
                    when (a.sourceType) {
                        "xtream" -> a.totalVod > 0 &&
                            a.xtreamHost.isNotEmpty()
                        "vod_api" -> a.xtreamVodHost.isNotEmpty() ||
                            a.xtreamHost.isNotEmpty()
                        else -> false
                    }
                }
                    .map { a ->
                        val host =
                            when {
                                // As in getSeriesCredentials, a non-empty xtreamVodHost always
                                // takes priority over xtreamHost, whatever the sourceType.
                                a.sourceType == "vod_api" && a.xtreamVodHost.isNotEmpty() -> a.xtreamVodHost
                                a.sourceType != "vod_api" && a.xtreamVodHost.isNotEmpty()  -> a.xtreamVodHost
                                else -> a.xtreamHost
                            }
                        val user = if (a.xtreamVodUsername.isNotEmpty()) a.xtreamVodUsername else a.xtreamUsername
                        val pass = if (a.xtreamVodPassword.isNotEmpty()) a.xtreamVodPassword else a.xtreamPassword
                        Credentials(
                            assignmentId = a.assignmentId,
                            playlistName = a.playlistName,
                            serverUrl    = host,
                            username     = user,
                            password     = pass,
                        )
                    }
            Log.i(
                "AssignmentRegistry",
                "getVodCredentials: ${result.size} assignment(s) → " +
                    result.map { it.assignmentId },
            )
            result
        } catch (e: Exception) {
            Log.e("AssignmentRegistry", "getVodCredentials FAILED: ${e.message}")
            emptyList()
        }
    }

    // ─── Has Assignments ────────────────────────────────────────────────────────

    /** Returns true if the database contains any assignment. */
    suspend fun hasAnyAssignments(context: Context): Boolean {
        return try {
            // Counts every row whatever its source type, hide_from_user flag or status. As a
            // result, this can return true while all three credential lists are empty.
            AppDatabase.getDatabase(context).playlistAssignmentDao().count() > 0
        } catch (e: Exception) {
            // A database error reports false, the same answer as an empty table.
            Log.e("AssignmentRegistry", "hasAnyAssignments FAILED: ${e.message}")
            false
        }
    }
}
