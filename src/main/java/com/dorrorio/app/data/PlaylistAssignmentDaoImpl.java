/*
 * Implements the playlist-assignment DAO on top of Room: each suspending method wraps its database
 * work in a Callable and hands it to CoroutinesRoom.execute together with the caller's
 * continuation. The four writes pass true so that Room runs them under its transaction handling,
 * and they use adapters or shared statements built once in the constructor. The nine reads each
 * acquire a pooled RoomSQLiteQuery, bind any argument, create a cancellation signal and pass
 * false. The public fields are the state the callables reach back into, and the constructor sets
 * all of them before any method can run.
 */
package com.dorrorio.app.data;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PlaylistAssignmentDaoImpl implements PlaylistAssignmentDao {
  /**
   * Shared by every callable for transactions and queries; the same instance is passed to each
   * adapter and statement.
   */
  public final @NonNull RoomDatabase database;

  public final @NonNull AssignmentInsertionAdapter insertionAdapter;

  public final @NonNull AssignmentUpdateAdapter updateAdapter;

  public final @NonNull DeleteAssignmentByIdStatement deleteByIdQuery;

  public final @NonNull DeleteAllAssignmentsStatement deleteAllQuery;

  /**
   * Each adapter and statement is built once here, receiving this DAO and the database, and is
   * reused by every later call rather than recreated per operation.
   */
  public PlaylistAssignmentDaoImpl(@NonNull final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new AssignmentInsertionAdapter(this, database);
    this.updateAdapter = new AssignmentUpdateAdapter(this, database);
    this.deleteByIdQuery = new DeleteAssignmentByIdStatement(this, database);
    this.deleteAllQuery = new DeleteAllAssignmentsStatement(this, database);
  }

  @Override
  public Object upsert(final PlaylistAssignmentEntity entity,
      final Continuation<? super Unit> $completion) {
    // Returns Object because the Kotlin suspend signature compiles to a continuation parameter;
    // the value is either the result or Kotlin's suspension marker.
    return CoroutinesRoom.execute(database, true, new UpsertCallable(this, entity), $completion);
  }

  @Override
  public Object update(final PlaylistAssignmentEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new UpdateCallable(this, entity), $completion);
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> $completion) {
    // The id is captured in a new callable per call, because the shared statement it binds into is
    // reused across calls.
    return CoroutinesRoom.execute(database, true, new DeleteByIdCallable(this, id), $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new DeleteAllCallable(this), $completion);
  }

  @Override
  public Object getById(final int id, final Continuation<? super PlaylistAssignmentEntity> $completion) {
    final String _sql = "SELECT * FROM playlist_assignments WHERE assignment_id = ?";
    // Acquires a pooled query sized for one argument; ownership passes to GetByIdCallable, which
    // releases it after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Reads pass false for the transaction flag, and Room cancels this signal when the calling
    // coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new GetByIdCallable(this, _statement), $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    final String _sql = "SELECT * FROM playlist_assignments ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new PlaylistAssignmentsCallable(this, _statement), $completion);
  }

  @Override
  public Object getBySourceType(final String type,
      final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    final String _sql = "SELECT * FROM playlist_assignments WHERE source_type = ? ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The source type is bound as text at placeholder 1, so rows match only when they are exactly
    // equal to it.
    _statement.bindString(_argIndex, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new PlaylistAssignmentsCallable2(this, _statement), $completion);
  }

  @Override
  public Object getVisibleAssignments(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    // Visible means the stored flag is exactly 0, the same value that GetByIdCallable maps to a
    // hideFromUser of false.
    final String _sql = "SELECT * FROM playlist_assignments WHERE hide_from_user = 0 ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new AssignmentListQuery4(this, _statement), $completion);
  }

  @Override
  public Object getCompletedAssignments(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    // The status is a literal in the SQL, so only rows whose status is exactly the text completed
    // are returned.
    final String _sql = "SELECT * FROM playlist_assignments WHERE status = 'completed' ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new AssignmentListQuery3(this, _statement), $completion);
  }

  @Override
  public Object getLiveAssignments(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    // Rows with a total_live of 0 or a negative count are excluded; the vod and series queries
    // below apply the same positive-count rule to their own columns.
    final String _sql = "SELECT * FROM playlist_assignments WHERE total_live > 0 ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new PlaylistAssignmentsCallable3(this, _statement), $completion);
  }

  @Override
  public Object getVodAssignments(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    final String _sql = "SELECT * FROM playlist_assignments WHERE total_vod > 0 ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new AssignmentListQuery(this, _statement), $completion);
  }

  @Override
  public Object getSeriesAssignments(final Continuation<? super List<PlaylistAssignmentEntity>> $completion) {
    final String _sql = "SELECT * FROM playlist_assignments WHERE total_series > 0 ORDER BY assignment_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new AssignmentListQuery2(this, _statement), $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    // COUNT(*) includes hidden and incomplete rows alike and yields exactly one row, which is 0
    // for an empty table.
    final String _sql = "SELECT COUNT(*) FROM playlist_assignments";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new ScalarIntQuery(this, _statement), $completion);
  }
}
