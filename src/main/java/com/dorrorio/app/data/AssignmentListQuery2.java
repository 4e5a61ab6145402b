/*
 * Executes a prepared Room query on the DAO's database and maps each result row into a
 * PlaylistAssignmentEntity. The DAO creates the RoomSQLiteQuery and passes it to this Callable.
 * call walks the cursor to build the list, and on every exit path it closes the cursor and
 * releases the query.
 */
package com.dorrorio.app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AssignmentListQuery2 implements Callable<List<PlaylistAssignmentEntity>> {
    /**
     * Source of the database to query; call uses only its database field.
     */
    public final PlaylistAssignmentDaoImpl dao;
    /**
     * Carries the SQL and its arguments. It is released once call finishes, so an instance is good
     * for one execution only.
     */
    public final RoomSQLiteQuery query;

    public AssignmentListQuery2(PlaylistAssignmentDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<PlaylistAssignmentEntity> call() {
        // Passing false skips copying the cursor into memory, and the null argument supplies no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Lookups are by column name, so column order in the SELECT does not matter. Any of
            // the 19 columns missing from the result makes getColumnIndexOrThrow throw before
            // mapping starts.
            int _cursorIndexOfAssignmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_id");
            int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
            int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
            int _cursorIndexOfXtreamHost = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_host");
            int _cursorIndexOfXtreamUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_username");
            int _cursorIndexOfXtreamPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_password");
            int _cursorIndexOfXtreamVodHost = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_host");
            int _cursorIndexOfXtreamVodUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_username");
            int _cursorIndexOfXtreamVodPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_password");
            int _cursorIndexOfM3uUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u_url");
            int _cursorIndexOfM3uFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u_file_content");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int _cursorIndexOfHideFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_from_user");
            int _cursorIndexOfTotalLive = CursorUtil.getColumnIndexOrThrow(_cursor, "total_live");
            int _cursorIndexOfTotalVod = CursorUtil.getColumnIndexOrThrow(_cursor, "total_vod");
            int _cursorIndexOfTotalSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "total_series");
            int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // Pre-sized to the number of rows. When nothing matches, the caller receives an empty
            // list, never null.
            ArrayList<PlaylistAssignmentEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Values are passed in the order the entity constructor expects. The stored
                // hide_from_user integer maps to true when non-zero (for example 1) and to false
                // when 0.
                PlaylistAssignmentEntity _item = new PlaylistAssignmentEntity(_cursor.getInt(_cursorIndexOfAssignmentId), _cursor.getInt(_cursorIndexOfPlaylistId), _cursor.getString(_cursorIndexOfPlaylistName), _cursor.getString(_cursorIndexOfSourceType), _cursor.getString(_cursorIndexOfXtreamHost), _cursor.getString(_cursorIndexOfXtreamUsername), _cursor.getString(_cursorIndexOfXtreamPassword), _cursor.getString(_cursorIndexOfXtreamVodHost), _cursor.getString(_cursorIndexOfXtreamVodUsername), _cursor.getString(_cursorIndexOfXtreamVodPassword), _cursor.getString(_cursorIndexOfM3uUrl), _cursor.getString(_cursorIndexOfM3uFileContent), _cursor.getString(_cursorIndexOfStatus), _cursor.getInt(_cursorIndexOfHideFromUser) != 0, _cursor.getInt(_cursorIndexOfTotalLive), _cursor.getInt(_cursorIndexOfTotalVod), _cursor.getInt(_cursorIndexOfTotalSeries), _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfUpdatedAt));
                _result.add(_item);
            }
            return _result;
        } finally {
            // This cleanup runs on success and on any exception. After release, the query belongs
            // to Room's pool again and must not be touched.
            _cursor.close();
            this.query.release();
        }
    }
}
