/*
 * Reads at most one playlist assignment from an already-bound query and maps its columns into a
 * PlaylistAssignmentEntity, or yields null when the query returns no rows. The DAO's getById
 * acquires and binds the query, then hands it here, so this callable owns it and returns it to
 * Room's query pool when done. Column positions are looked up by name once, and then the first row
 * is read field by field in the entity constructor's argument order.
 */
package com.dorrorio.app.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * call releases the query it holds in its finally block, and getById pairs each freshly acquired
 * query with a new instance, so an instance serves one lookup.
 */
public final class GetByIdCallable implements Callable<PlaylistAssignmentEntity> {
  public final RoomSQLiteQuery query;

  public final PlaylistAssignmentDaoImpl dao;

  public GetByIdCallable(final PlaylistAssignmentDaoImpl dao, final RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  @Override
  public PlaylistAssignmentEntity call() throws Exception {
    final RoomDatabase database = dao.database;
    final RoomSQLiteQuery query = this.query;
    // Runs the bound query through Room's helper; the false and null arguments ask for no cursor
    // copy and no cancellation signal.
    final Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // Each lookup throws if the named column is missing from the result, so a schema that drops
      // or renames a column fails here rather than reading from the wrong position.
      final int cursorAssignmentId = CursorUtil.getColumnIndexOrThrow(cursor, "assignment_id");
      final int cursorPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_id");
      final int cursorPlaylistName = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_name");
      final int cursorSourceType = CursorUtil.getColumnIndexOrThrow(cursor, "source_type");
      final int cursorXtreamHost = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_host");
      final int cursorXtreamUsername = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_username");
      final int cursorXtreamPassword = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_password");
      final int cursorXtreamVodHost = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_vod_host");
      final int cursorXtreamVodUsername = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_vod_username");
      final int cursorXtreamVodPassword = CursorUtil.getColumnIndexOrThrow(cursor, "xtream_vod_password");
      final int cursorM3uUrl = CursorUtil.getColumnIndexOrThrow(cursor, "m3u_url");
      final int cursorM3uFileContent = CursorUtil.getColumnIndexOrThrow(cursor, "m3u_file_content");
      final int cursorStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
      final int cursorHideFromUser = CursorUtil.getColumnIndexOrThrow(cursor, "hide_from_user");
      final int cursorTotalLive = CursorUtil.getColumnIndexOrThrow(cursor, "total_live");
      final int cursorTotalVod = CursorUtil.getColumnIndexOrThrow(cursor, "total_vod");
      final int cursorTotalSeries = CursorUtil.getColumnIndexOrThrow(cursor, "total_series");
      final int cursorCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
      final int cursorUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
      final PlaylistAssignmentEntity _result;
      // moveToFirst returns false on an empty result, for example an id with no row, which leads
      // to the null branch; only the first row is mapped and any later rows are ignored.
      if (cursor.moveToFirst()) {
        final int assignmentId;
        assignmentId = cursor.getInt(cursorAssignmentId);
        final int playlistId;
        playlistId = cursor.getInt(cursorPlaylistId);
        final String playlistName;
        playlistName = cursor.getString(cursorPlaylistName);
        final String sourceType;
        sourceType = cursor.getString(cursorSourceType);
        final String xtreamHost;
        xtreamHost = cursor.getString(cursorXtreamHost);
        final String xtreamUsername;
        xtreamUsername = cursor.getString(cursorXtreamUsername);
        final String xtreamPassword;
        xtreamPassword = cursor.getString(cursorXtreamPassword);
        final String xtreamVodHost;
        xtreamVodHost = cursor.getString(cursorXtreamVodHost);
        final String xtreamVodUsername;
        xtreamVodUsername = cursor.getString(cursorXtreamVodUsername);
        final String xtreamVodPassword;
        xtreamVodPassword = cursor.getString(cursorXtreamVodPassword);
        final String m3uUrl;
        m3uUrl = cursor.getString(cursorM3uUrl);
        final String m3uFileContent;
        m3uFileContent = cursor.getString(cursorM3uFileContent);
        final String status;
        status = cursor.getString(cursorStatus);
        final boolean hideFromUser;
        final int tmp;
        tmp = cursor.getInt(cursorHideFromUser);
        // The flag is stored as an integer: 0 maps to false and any other value, such as 1, maps
        // to true.
        hideFromUser = tmp != 0;
        final int totalLive;
        totalLive = cursor.getInt(cursorTotalLive);
        final int totalVod;
        totalVod = cursor.getInt(cursorTotalVod);
        final int totalSeries;
        totalSeries = cursor.getInt(cursorTotalSeries);
        final long createdAt;
        createdAt = cursor.getLong(cursorCreatedAt);
        final long updatedAt;
        updatedAt = cursor.getLong(cursorUpdatedAt);
        // Arguments follow the column order looked up above; swapping two String arguments, such
        // as the two hosts, would still compile but would silently misassign them.
        _result = new PlaylistAssignmentEntity(assignmentId,playlistId,playlistName,sourceType,xtreamHost,xtreamUsername,xtreamPassword,xtreamVodHost,xtreamVodUsername,xtreamVodPassword,m3uUrl,m3uFileContent,status,hideFromUser,totalLive,totalVod,totalSeries,createdAt,updatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run whether mapping succeeds or throws, which
      // returns the pooled query for reuse.
      cursor.close();
      query.release();
    }
  }
}
