/*
 * Gives Room a shared, reusable statement that deletes a single assignment. The id must be bound
 * to placeholder 1 after the statement is acquired and before it is executed.
 */
package com.dorrorio.app.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAssignmentByIdStatement extends SharedSQLiteStatement {

    public DeleteAssignmentByIdStatement(PlaylistAssignmentDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM playlist_assignments WHERE assignment_id = ?";
    }
}
