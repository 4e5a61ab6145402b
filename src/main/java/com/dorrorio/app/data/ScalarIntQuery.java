/*
 * Runs a Room query and returns the integer in the first column of its first row as a boxed
 * Integer. It then closes the cursor and releases the query, even if reading fails.
 */
package com.dorrorio.app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class ScalarIntQuery implements Callable<Integer> {
    public final PlaylistAssignmentDaoImpl dao;
    public final RoomSQLiteQuery query;

    public ScalarIntQuery(PlaylistAssignmentDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Integer call() {
        Cursor _cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // An empty result gives 0 rather than null, and any further rows or columns are
            // ignored.
            int _result = _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
            return Integer.valueOf(_result);
        } finally {
            _cursor.close();
            this.query.release();
        }
    }
}
