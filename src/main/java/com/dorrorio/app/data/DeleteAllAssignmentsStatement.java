/*
 * Gives Room a shared, reusable statement that deletes every row of playlist_assignments; callers
 * acquire it, execute it and then release it.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllAssignmentsStatement extends SharedSQLiteStatement {

    public DeleteAllAssignmentsStatement(PlaylistAssignmentDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM playlist_assignments";
    }
}
