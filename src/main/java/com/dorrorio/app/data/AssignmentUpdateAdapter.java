/*
 * Binds a PlaylistAssignmentEntity onto a reusable UPDATE statement that rewrites every column of
 * the playlist_assignments row matching the entity's assignment id. The base adapter compiles
 * createQuery once and calls bind for each entity. The SET list, the WHERE placeholder and the
 * bind indexes must therefore stay aligned.
 */
package com.dorrorio.app.data;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AssignmentUpdateAdapter extends EntityDeletionOrUpdateAdapter<PlaylistAssignmentEntity> {

    public AssignmentUpdateAdapter(PlaylistAssignmentDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation stop this statement and undo its changes. An id
        // with no matching row simply updates nothing.
        return "UPDATE OR ABORT `playlist_assignments` SET `assignment_id` = ?,`playlist_id` = ?,`playlist_name` = ?,`source_type` = ?,`xtream_host` = ?,`xtream_username` = ?,`xtream_password` = ?,`xtream_vod_host` = ?,`xtream_vod_username` = ?,`xtream_vod_password` = ?,`m3u_url` = ?,`m3u_file_content` = ?,`status` = ?,`hide_from_user` = ?,`total_live` = ?,`total_vod` = ?,`total_series` = ?,`created_at` = ?,`updated_at` = ? WHERE `assignment_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, PlaylistAssignmentEntity value) {
        statement.bindLong(1, (long) value.getAssignmentId());
        statement.bindLong(2, (long) value.getPlaylistId());
        statement.bindString(3, value.getPlaylistName());
        statement.bindString(4, value.getSourceType());
        statement.bindString(5, value.getXtreamHost());
        statement.bindString(6, value.getXtreamUsername());
        statement.bindString(7, value.getXtreamPassword());
        statement.bindString(8, value.getXtreamVodHost());
        statement.bindString(9, value.getXtreamVodUsername());
        statement.bindString(10, value.getXtreamVodPassword());
        statement.bindString(11, value.getM3uUrl());
        statement.bindString(12, value.getM3uFileContent());
        statement.bindString(13, value.getStatus());
        // Stored as an integer, with 1 for true and 0 for false.
        statement.bindLong(14, value.getHideFromUser() ? 1 : 0);
        statement.bindLong(15, (long) value.getTotalLive());
        statement.bindLong(16, (long) value.getTotalVod());
        statement.bindLong(17, (long) value.getTotalSeries());
        statement.bindLong(18, value.getCreatedAt());
        statement.bindLong(19, value.getUpdatedAt());
        // Placeholder 20 fills the WHERE clause with the same id bound at index 1. For example, an
        // entity with id 7 rewrites only the row whose assignment_id is 7.
        statement.bindLong(20, (long) value.getAssignmentId());
    }
}
