/*
 * Deletes the assignment row matching one id by binding that id into the DAO's shared delete-by-id
 * statement and running it inside a transaction; deleteById builds a new instance per call.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByIdCallable implements Callable<Unit> {
  public final int id;

  public final PlaylistAssignmentDaoImpl dao;

  public DeleteByIdCallable(final PlaylistAssignmentDaoImpl dao, final int id) {
    this.dao = dao;
    this.id = id;
  }

  @Override
  public Unit call() throws Exception {
    final SharedSQLiteStatement deleteByIdQuery = dao.deleteByIdQuery;
    final RoomDatabase database = dao.database;
    final SupportSQLiteStatement stmt = deleteByIdQuery.acquire();
    // Placeholder indexes start at 1, so an id of 42 fills the statement's first placeholder.
    stmt.bindLong(1, id);
    try {
      database.beginTransaction();
      try {
        // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the delete
        // back.
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByIdQuery.release(stmt);
    }
  }
}
