/*
 * Runs the DAO's shared delete-all statement inside a database transaction, as the work that
 * deleteAll hands to Room's coroutine executor, and returns Unit so the suspending caller resumes
 * with no value.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteAllCallable implements Callable<Unit> {
  public final PlaylistAssignmentDaoImpl dao;

  public DeleteAllCallable(final PlaylistAssignmentDaoImpl dao) {
    this.dao = dao;
  }

  @Override
  public Unit call() throws Exception {
    final SharedSQLiteStatement deleteAllQuery = dao.deleteAllQuery;
    final RoomDatabase database = dao.database;
    final SupportSQLiteStatement stmt = deleteAllQuery.acquire();
    try {
      database.beginTransaction();
      try {
        stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        database.endTransaction();
      }
    } finally {
      // The outer finally hands the borrowed statement back even when opening or ending the
      // transaction throws.
      deleteAllQuery.release(stmt);
    }
  }
}
