/*
 * Binds a PlaylistAssignmentEntity onto a reusable SQLite insert statement for the
 * playlist_assignments table. The base adapter compiles the text from createQuery once and then
 * calls bind for each entity before running it. The column list and the bind indexes must
 * therefore stay in the same order.
 */
package com.dorrorio.app.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class AssignmentInsertionAdapter extends EntityInsertionAdapter<PlaylistAssignmentEntity> {

    public AssignmentInsertionAdapter(PlaylistAssignmentDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // With OR REPLACE, a row that collides on a uniqueness constraint is deleted and the new
        // row is inserted. Saving an existing assignment therefore overwrites every column instead
        // of failing.
        return "INSERT OR REPLACE INTO `playlist_assignments` (`assignment_id`,`playlist_id`,`playlist_name`,`source_type`,`xtream_host`,`xtream_username`,`xtream_password`,`xtream_vod_host`,`xtream_vod_username`,`xtream_vod_password`,`m3u_url`,`m3u_file_content`,`status`,`hide_from_user`,`total_live`,`total_vod`,`total_series`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, PlaylistAssignmentEntity value) {
        // Indexes are 1-based and follow the 19 columns in createQuery. Each string column goes
        // through bindString, which requires a non-null value.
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
        // hide_from_user is stored as an integer: true is written as 1 and false as 0.
        statement.bindLong(14, value.getHideFromUser() ? 1 : 0);
        statement.bindLong(15, (long) value.getTotalLive());
        statement.bindLong(16, (long) value.getTotalVod());
        statement.bindLong(17, (long) value.getTotalSeries());
        statement.bindLong(18, value.getCreatedAt());
        statement.bindLong(19, value.getUpdatedAt());
    }
}
