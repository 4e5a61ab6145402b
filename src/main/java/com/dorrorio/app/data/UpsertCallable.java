/*
 * Hands one entity to the DAO's insertion adapter inside a transaction, as the work that upsert
 * passes to Room's coroutine executor.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpsertCallable implements Callable<Unit> {
  public final PlaylistAssignmentEntity entity;

  public final PlaylistAssignmentDaoImpl dao;

  public UpsertCallable(final PlaylistAssignmentDaoImpl dao, final PlaylistAssignmentEntity entity) {
    this.dao = dao;
    this.entity = entity;
  }

  @Override
  public Unit call() throws Exception {
    final RoomDatabase database = dao.database;
    database.beginTransaction();
    try {
      // Should the insert throw, the transaction is never marked successful and endTransaction
      // rolls it back.
      dao.insertionAdapter.insert(entity);
      database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      database.endTransaction();
    }
  }
}
