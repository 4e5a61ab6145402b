/*
 * Defines one row of the Room table playlist_assignments: a playlist bound to an assignment, with
 * its source type and the connection details for that source. These are either Xtream host and
 * credentials (kept separately for live and VOD) or an M3U URL or inline file content. The row
 * also holds a status, a hide flag and live, VOD and series counts.
 */
package com.dorrorio.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlist_assignments")
data class PlaylistAssignmentEntity(
    @PrimaryKey
    @ColumnInfo(name = "assignment_id")
    val assignmentId: Int,

    @ColumnInfo(name = "playlist_id")
    val playlistId: Int,

    @ColumnInfo(name = "playlist_name")
    val playlistName: String,

    @ColumnInfo(name = "source_type")
    val sourceType: String,

    @ColumnInfo(name = "xtream_host", defaultValue = "")
    val xtreamHost: String = "",

    @ColumnInfo(name = "xtream_username", defaultValue = "")
    val xtreamUsername: String = "",

    @ColumnInfo(name = "xtream_password", defaultValue = "")
    val xtreamPassword: String = "",

    @ColumnInfo(name = "xtream_vod_host", defaultValue = "")
    val xtreamVodHost: String = "",

    @ColumnInfo(name = "xtream_vod_username", defaultValue = "")
    val xtreamVodUsername: String = "",

    @ColumnInfo(name = "xtream_vod_password", defaultValue = "")
    val xtreamVodPassword: String = "",

    @ColumnInfo(name = "m3u_url", defaultValue = "")
    val m3uUrl: String = "",

    @ColumnInfo(name = "m3u_file_content", defaultValue = "")
    val m3uFileContent: String = "",

    @ColumnInfo(name = "status", defaultValue = "pending")
    val status: String = "pending",

    @ColumnInfo(name = "hide_from_user", defaultValue = "0")
    val hideFromUser: Boolean = false,

    @ColumnInfo(name = "total_live", defaultValue = "0")
    val totalLive: Int = 0,

    @ColumnInfo(name = "total_vod", defaultValue = "0")
    val totalVod: Int = 0,

    @ColumnInfo(name = "total_series", defaultValue = "0")
    val totalSeries: Int = 0,

    @ColumnInfo(name = "created_at", defaultValue = "0")
    val createdAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "updated_at", defaultValue = "0")
    val updatedAt: Long = System.currentTimeMillis()
)
