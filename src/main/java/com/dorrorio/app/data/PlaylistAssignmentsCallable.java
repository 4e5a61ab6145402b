/*
 * Runs one prepared Room query against playlist_assignments and turns each result row into a
 * PlaylistAssignmentEntity, keeping cursor order. call looks up the index of all 19 columns by
 * name once, then reads every row with the matching typed getter and passes the values to the
 * entity constructor. The cursor is closed and the query released in a finally block, so an
 * instance serves a single call: after release Room may reuse the query object for another
 * statement.
 */
package com.dorrorio.app.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlaylistAssignmentsCallable implements Callable<List<PlaylistAssignmentEntity>> {
  @NonNull
  public final RoomSQLiteQuery query;

  @NonNull
  public final PlaylistAssignmentDaoImpl dao;

  public PlaylistAssignmentsCallable(@NonNull final PlaylistAssignmentDaoImpl dao,
      @NonNull final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  @NonNull
  public List<PlaylistAssignmentEntity> call() {
    // maybeCopy false returns the live cursor, and the null cancellation signal means the query
    // cannot be cancelled; it runs on the RoomDatabase held by the DAO.
    final Cursor _cursor = DBUtil.query(dao.database, query, false, null);
    try {
      // Throws IllegalArgumentException when the result lacks this column, so the query must
      // select all 19 names below, as SELECT * does.
      final int _cursorIndexOfAssignmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignment_id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfXtreamHost = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_host");
      final int _cursorIndexOfXtreamUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_username");
      final int _cursorIndexOfXtreamPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_password");
      final int _cursorIndexOfXtreamVodHost = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_host");
      final int _cursorIndexOfXtreamVodUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_username");
      final int _cursorIndexOfXtreamVodPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xtream_vod_password");
      final int _cursorIndexOfM3uUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u_url");
      final int _cursorIndexOfM3uFileContent = CursorUtil.getColumnIndexOrThrow(_cursor, "m3u_file_content");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfHideFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_from_user");
      final int _cursorIndexOfTotalLive = CursorUtil.getColumnIndexOrThrow(_cursor, "total_live");
      final int _cursorIndexOfTotalVod = CursorUtil.getColumnIndexOrThrow(_cursor, "total_vod");
      final int _cursorIndexOfTotalSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "total_series");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      // Presized to the row count; an empty result gives an empty list, not null.
      final List<PlaylistAssignmentEntity> _result = new ArrayList<PlaylistAssignmentEntity>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last.
      while (_cursor.moveToNext()) {
        final PlaylistAssignmentEntity _item;
        final int _tmpAssignmentId;
        _tmpAssignmentId = _cursor.getInt(_cursorIndexOfAssignmentId);
        final int _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getInt(_cursorIndexOfPlaylistId);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        final String _tmpSourceType;
        _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
        final String _tmpXtreamHost;
        _tmpXtreamHost = _cursor.getString(_cursorIndexOfXtreamHost);
        final String _tmpXtreamUsername;
        _tmpXtreamUsername = _cursor.getString(_cursorIndexOfXtreamUsername);
        final String _tmpXtreamPassword;
        _tmpXtreamPassword = _cursor.getString(_cursorIndexOfXtreamPassword);
        final String _tmpXtreamVodHost;
        _tmpXtreamVodHost = _cursor.getString(_cursorIndexOfXtreamVodHost);
        final String _tmpXtreamVodUsername;
        _tmpXtreamVodUsername = _cursor.getString(_cursorIndexOfXtreamVodUsername);
        final String _tmpXtreamVodPassword;
        _tmpXtreamVodPassword = _cursor.getString(_cursorIndexOfXtreamVodPassword);
        final String _tmpM3uUrl;
        _tmpM3uUrl = _cursor.getString(_cursorIndexOfM3uUrl);
        final String _tmpM3uFileContent;
        _tmpM3uFileContent = _cursor.getString(_cursorIndexOfM3uFileContent);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final boolean _tmpHideFromUser;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHideFromUser);
        // hide_from_user is stored as an integer: 0 reads as false, and any other value, 1 or 5
        // alike, reads as true.
        _tmpHideFromUser = _tmp != 0;
        final int _tmpTotalLive;
        _tmpTotalLive = _cursor.getInt(_cursorIndexOfTotalLive);
        final int _tmpTotalVod;
        _tmpTotalVod = _cursor.getInt(_cursorIndexOfTotalVod);
        final int _tmpTotalSeries;
        _tmpTotalSeries = _cursor.getInt(_cursorIndexOfTotalSeries);
        final long _tmpCreatedAt;
        // The two timestamps are read as long, while the ids and counts are read as int.
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        // Arguments are positional and several neighbours are Strings, so reordering the entity
        // constructor would silently swap values such as xtream_host and xtream_username rather
        // than fail to compile.
        _item = new PlaylistAssignmentEntity(_tmpAssignmentId,_tmpPlaylistId,_tmpPlaylistName,_tmpSourceType,_tmpXtreamHost,_tmpXtreamUsername,_tmpXtreamPassword,_tmpXtreamVodHost,_tmpXtreamVodUsername,_tmpXtreamVodPassword,_tmpM3uUrl,_tmpM3uFileContent,_tmpStatus,_tmpHideFromUser,_tmpTotalLive,_tmpTotalVod,_tmpTotalSeries,_tmpCreatedAt,_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and when a column lookup throws; the cursor is closed before the query
      // goes back to Room's pool.
      _cursor.close();
      query.release();
    }
  }
}
