/*
 * Concrete Room database for playlist_assignments. createOpenHelper wires
 * AppDatabaseSchemaDelegate at version 1 into the SQLite open helper, createInvalidationTracker
 * watches that one table, and clearAllTables empties it. playlistAssignmentDao lazily builds one
 * PlaylistAssignmentDaoImpl that all callers share. No automatic migrations, migration specs or
 * type converters are declared.
 */
package com.dorrorio.app.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so that a DAO published by one thread is fully visible to another thread reading it
  // without the lock.
  private volatile PlaylistAssignmentDao _playlistAssignmentDao;

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // The DAO needs no type converters, hence the empty list.
    _typeConvertersMap.put(PlaylistAssignmentDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread before any blocking work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `playlist_assignments`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure. A full WAL checkpoint moves logged pages
      // into the main file, and VACUUM runs only outside any enclosing transaction because SQLite
      // refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only writes to playlist_assignments notify
    // observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlist_assignments");
  }

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The first hash must equal the one createAllTables stores in room_master_table; the second is
    // the legacy form Room also accepts when checking an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new AppDatabaseSchemaDelegate(this, 1), "c54c51decf3d3695bee45abf95e57eed", "9dd73cc34de3a08197db74b077184d2c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public PlaylistAssignmentDao playlistAssignmentDao() {
    // Double-checked locking: the unlocked read serves the common case, and the recheck inside
    // synchronized stops two racing threads from each building a DAO.
    if (_playlistAssignmentDao != null) {
      return _playlistAssignmentDao;
    } else {
      synchronized(this) {
        if(_playlistAssignmentDao == null) {
          _playlistAssignmentDao = new PlaylistAssignmentDaoImpl(this);
        }
        return _playlistAssignmentDao;
      }
    }
  }
}
