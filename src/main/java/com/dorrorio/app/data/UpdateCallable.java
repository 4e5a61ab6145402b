/*
 * Applies the DAO's update adapter to one entity inside a transaction, as the work that update
 * passes to Room's coroutine executor.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateCallable implements Callable<Unit> {
  public final PlaylistAssignmentEntity entity;

  public final PlaylistAssignmentDaoImpl dao;

  public UpdateCallable(final PlaylistAssignmentDaoImpl dao, final PlaylistAssignmentEntity entity) {
    this.dao = dao;
    this.entity = entity;
  }

  @Override
  public Unit call() throws Exception {
    final RoomDatabase database = dao.database;
    database.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful, so endTransaction discards any partial
      // write.
      dao.updateAdapter.handle(entity);
      database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      database.endTransaction();
    }
  }
}
