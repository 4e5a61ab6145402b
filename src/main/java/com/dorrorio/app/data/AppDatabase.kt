package com.dorrorio.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The app's Room database: schema version 1 with the single playlist_assignments table
 * (AppDatabaseSchemaDelegate). AppDatabase_Impl is its hand-kept implementation.
 */
@Database(entities = [PlaylistAssignmentEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun playlistAssignmentDao(): PlaylistAssignmentDao

    /** The registered callbacks, for AppDatabaseSchemaDelegate (RoomDatabase keeps them protected). */
    val callbacks: List<Callback>?
        @Suppress("DEPRECATION") get() = mCallbacks

    /** Keeps the opened connection and starts invalidation tracking on it, before onOpen callbacks. */
    @Suppress("DEPRECATION")
    fun onDatabaseOpened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    companion object {
        private const val DATABASE_NAME = "playlist_assignments.db"

        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, DATABASE_NAME
                ).build().also { instance = it }
            }

        fun getDatabase(context: Context): AppDatabase = getInstance(context)
    }
}
