package com.dorrorio.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Data Access Object for playlist assignments.
 *
 * Used by AssignmentRegistry for reading credentials.
 */
@Dao
interface PlaylistAssignmentDao {

    // ─── Upsert ────────────────────────────────────────────────────────────────

    /**
     * Insert a new assignment or replace an existing one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(assignment: PlaylistAssignmentEntity)

    // ─── Query ────────────────────────────────────────────────────────────────

    /** Return all assignments, ordered by assignment_id ascending. */
    @Query("SELECT * FROM playlist_assignments ORDER BY assignment_id ASC")
    suspend fun getAll(): List<PlaylistAssignmentEntity>

    /** Return a single assignment by its ID. */
    @Query("SELECT * FROM playlist_assignments WHERE assignment_id = :assignmentId")
    suspend fun getById(assignmentId: Int): PlaylistAssignmentEntity?

    /** Return all assignments filtered to those with live channels. */
    @Query("SELECT * FROM playlist_assignments WHERE total_live > 0 ORDER BY assignment_id ASC")
    suspend fun getLiveAssignments(): List<PlaylistAssignmentEntity>

    /** Return all assignments filtered to those with VOD movies. */
    @Query("SELECT * FROM playlist_assignments WHERE total_vod > 0 ORDER BY assignment_id ASC")
    suspend fun getVodAssignments(): List<PlaylistAssignmentEntity>

    /** Return all assignments filtered to those with series. */
    @Query("SELECT * FROM playlist_assignments WHERE total_series > 0 ORDER BY assignment_id ASC")
    suspend fun getSeriesAssignments(): List<PlaylistAssignmentEntity>

    /** Return all completed assignments. */
    @Query("SELECT * FROM playlist_assignments WHERE status = 'completed' ORDER BY assignment_id ASC")
    suspend fun getCompletedAssignments(): List<PlaylistAssignmentEntity>

    /** Return only visible assignments (hide_from_user = 0). */
    @Query("SELECT * FROM playlist_assignments WHERE hide_from_user = 0 ORDER BY assignment_id ASC")
    suspend fun getVisibleAssignments(): List<PlaylistAssignmentEntity>

    /** Return assignments filtered by source type. */
    @Query("SELECT * FROM playlist_assignments WHERE source_type = :sourceType ORDER BY assignment_id ASC")
    suspend fun getBySourceType(sourceType: String): List<PlaylistAssignmentEntity>

    /** Count of assignments. */
    @Query("SELECT COUNT(*) FROM playlist_assignments")
    suspend fun count(): Int

    // ─── Delete ───────────────────────────────────────────────────────────────

    /** Remove a specific assignment by its ID. */
    @Query("DELETE FROM playlist_assignments WHERE assignment_id = :assignmentId")
    suspend fun deleteById(assignmentId: Int)

    /** Remove all assignments. */
    @Query("DELETE FROM playlist_assignments")
    suspend fun deleteAll()

    /** Update a single assignment. */
    @Update
    suspend fun update(assignment: PlaylistAssignmentEntity)
}
