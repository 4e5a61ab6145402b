/*
 * Runs a prepared Room query on the DAO's database and converts each row it returns into a
 * PlaylistAssignmentEntity. The DAO prepares the RoomSQLiteQuery and hands it over to this
 * Callable. call builds the list from the cursor, then always closes the cursor and releases the
 * query, whether it returns or throws.
 */
package com.dorrorio.app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AssignmentListQuery3 implements Callable<List<PlaylistAssignmentEntity>> {
    /**
     * Provides the database the query is executed against; call reads just its database field.
     */
    public final PlaylistAssignmentDaoImpl dao;
    /**
     * The SQL plus its bound values. call releases it at the end, so each instance supports one
     * run.
     */
    public final RoomSQLiteQuery query;

    public AssignmentListQuery3(PlaylistAssignmentDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<PlaylistAssignmentEntity> call() {
        // false means the rows are read directly rather than copied into memory first, and null
        // passes no cancellation signal.
        Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Because columns are located by name, their order in the SELECT is free. Every one of
            // the 19 columns must still be selected, otherwise getColumnIndexOrThrow throws before
            // the first row is mapped.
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
            // Capacity comes from the row count. No matching rows gives an empty list rather than
            // null.
            ArrayList<PlaylistAssignmentEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Arguments match the entity constructor's order. hide_from_user is read as an int
                // and compared with 0, so 1 gives true and 0 gives false.
                PlaylistAssignmentEntity _item = new PlaylistAssignmentEntity(_cursor.getInt(_cursorIndexOfAssignmentId), _cursor.getInt(_cursorIndexOfPlaylistId), _cursor.getString(_cursorIndexOfPlaylistName), _cursor.getString(_cursorIndexOfSourceType), _cursor.getString(_cursorIndexOfXtreamHost), _cursor.getString(_cursorIndexOfXtreamUsername), _cursor.getString(_cursorIndexOfXtreamPassword), _cursor.getString(_cursorIndexOfXtreamVodHost), _cursor.getString(_cursorIndexOfXtreamVodUsername), _cursor.getString(_cursorIndexOfXtreamVodPassword), _cursor.getString(_cursorIndexOfM3uUrl), _cursor.getString(_cursorIndexOfM3uFileContent), _cursor.getString(_cursorIndexOfStatus), _cursor.getInt(_cursorIndexOfHideFromUser) != 0, _cursor.getInt(_cursorIndexOfTotalLive), _cursor.getInt(_cursorIndexOfTotalVod), _cursor.getInt(_cursorIndexOfTotalSeries), _cursor.getLong(_cursorIndexOfCreatedAt), _cursor.getLong(_cursorIndexOfUpdatedAt));
                _result.add(_item);
            }
            return _result;
        } finally {
            // This block runs even if a lookup or conversion throws. Once released, the query is
            // back in Room's shared pool and must not be reused.
            _cursor.close();
            this.query.release();
        }
    }
}
