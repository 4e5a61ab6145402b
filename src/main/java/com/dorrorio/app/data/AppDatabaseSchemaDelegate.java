/*
 * Tells Room's open helper how to build, drop and check the single playlist_assignments table.
 * createAllTables writes that table plus Room's master row holding the identity hash. onCreate,
 * onOpen and dropAllTables pass those events on to the callbacks registered on the
 * AppDatabase_Impl held in database, and onOpen first lets that database finish its own open work.
 * onValidateSchema rebuilds the expected table shape by hand and compares it with the file on
 * disk, so the DDL and the expected column list must change together.
 */
package com.dorrorio.app.data;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabaseSchemaDelegate extends RoomOpenHelper.Delegate {
  // version is handed to RoomOpenHelper.Delegate; AppDatabase_Impl.createOpenHelper passes 1.
  public AppDatabaseSchemaDelegate(final AppDatabase_Impl db, final int version) {
    super(version);
    this.database = db;
  }

  // Back-reference to the owning database, used for its callback list and for onDatabaseOpened.
  public final AppDatabase_Impl database;

  @Override
  public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
    // Most TEXT columns default to '', status defaults to 'pending', and the flag, counters and
    // timestamps default to 0. onValidateSchema compares these defaults as literal text, so
    // editing one here without its TableInfo.Column entry makes validation fail.
    db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_assignments` (`assignment_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `playlist_name` TEXT NOT NULL, `source_type` TEXT NOT NULL, `xtream_host` TEXT NOT NULL DEFAULT '', `xtream_username` TEXT NOT NULL DEFAULT '', `xtream_password` TEXT NOT NULL DEFAULT '', `xtream_vod_host` TEXT NOT NULL DEFAULT '', `xtream_vod_username` TEXT NOT NULL DEFAULT '', `xtream_vod_password` TEXT NOT NULL DEFAULT '', `m3u_url` TEXT NOT NULL DEFAULT '', `m3u_file_content` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL DEFAULT 'pending', `hide_from_user` INTEGER NOT NULL DEFAULT 0, `total_live` INTEGER NOT NULL DEFAULT 0, `total_vod` INTEGER NOT NULL DEFAULT 0, `total_series` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`assignment_id`))");
    // Room keeps one row, id 42, whose identity_hash must equal the hash passed to RoomOpenHelper
    // in AppDatabase_Impl.createOpenHelper; INSERT OR REPLACE keeps it a single row if this runs
    // twice.
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c54c51decf3d3695bee45abf95e57eed')");
  }

  @Override
  public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `playlist_assignments`");
    // Callbacks learn of the destructive migration only after the table is gone; the null check
    // covers a database with no callback list.
    final List<? extends RoomDatabase.Callback> _callbacks = database.getCallbacks();
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        _callback.onDestructiveMigration(db);
      }
    }
  }

  @Override
  public void onCreate(@NonNull final SupportSQLiteDatabase db) {
    // Room runs createAllTables before this, so callbacks receive a database that already holds
    // playlist_assignments.
    final List<? extends RoomDatabase.Callback> _callbacks = database.getCallbacks();
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        _callback.onCreate(db);
      }
    }
  }

  @Override
  public void onOpen(@NonNull final SupportSQLiteDatabase db) {
    // The database finishes its own open handling before any registered callback sees the
    // connection.
    database.onDatabaseOpened(db);
    final List<? extends RoomDatabase.Callback> _callbacks = database.getCallbacks();
    if (_callbacks != null) {
      for (RoomDatabase.Callback _callback : _callbacks) {
        _callback.onOpen(db);
      }
    }
  }

  @Override
  public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
    // Removes any Room FTS sync triggers before a migration; this schema declares no FTS table,
    // which is why onPostMigrate has nothing to rebuild.
    DBUtil.dropFtsSyncTriggers(db);
  }

  @Override
  public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
  }

  @Override
  @NonNull
  public RoomOpenHelper.ValidationResult onValidateSchema(
      @NonNull final SupportSQLiteDatabase db) {
    // Expected columns keyed by name, sized for all 19. The fourth Column argument is the
    // primary-key position: 1 puts assignment_id first in the key, and 0 leaves a column out.
    // Default strings keep their SQL quotes, e.g. "''" and "'pending'", to match how SQLite
    // reports them.
    final HashMap<String, TableInfo.Column> _columnsPlaylistAssignments = new HashMap<String, TableInfo.Column>(19);
    _columnsPlaylistAssignments.put("assignment_id", new TableInfo.Column("assignment_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("playlist_name", new TableInfo.Column("playlist_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("source_type", new TableInfo.Column("source_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_host", new TableInfo.Column("xtream_host", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_username", new TableInfo.Column("xtream_username", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_password", new TableInfo.Column("xtream_password", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_vod_host", new TableInfo.Column("xtream_vod_host", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_vod_username", new TableInfo.Column("xtream_vod_username", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("xtream_vod_password", new TableInfo.Column("xtream_vod_password", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("m3u_url", new TableInfo.Column("m3u_url", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("m3u_file_content", new TableInfo.Column("m3u_file_content", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'pending'", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("hide_from_user", new TableInfo.Column("hide_from_user", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("total_live", new TableInfo.Column("total_live", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("total_vod", new TableInfo.Column("total_vod", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("total_series", new TableInfo.Column("total_series", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    _columnsPlaylistAssignments.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
    // No foreign keys or indices are expected; an index added to the DDL without an entry here
    // would fail the comparison.
    final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistAssignments = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesPlaylistAssignments = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoPlaylistAssignments = new TableInfo("playlist_assignments", _columnsPlaylistAssignments, _foreignKeysPlaylistAssignments, _indicesPlaylistAssignments);
    // Reads the shape the table really has in the open file.
    final TableInfo _existingPlaylistAssignments = TableInfo.read(db, "playlist_assignments");
    // Any difference, such as a missing column, another type, nullability or default, yields an
    // invalid result naming the entity and printing both shapes, which Room reports as an error
    // instead of opening.
    if (!_infoPlaylistAssignments.equals(_existingPlaylistAssignments)) {
      return new RoomOpenHelper.ValidationResult(false, "playlist_assignments(com.dorrorio.app.data.PlaylistAssignmentEntity).\n"
              + " Expected:\n" + _infoPlaylistAssignments + "\n"
              + " Found:\n" + _existingPlaylistAssignments);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }
}
