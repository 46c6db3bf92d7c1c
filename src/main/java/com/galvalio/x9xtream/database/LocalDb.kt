/*
 * Defines the Room database over six entity tables and lazily builds one shared instance of it.
 * Callers reach the DAO through dao(). getEPGPrograms queries that DAO on an IO coroutine, then
 * shifts, filters and delivers the programs on the main thread.
 */
package com.galvalio.x9xtream.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galvalio.x9xtream.BaseActivity
import com.galvalio.x9xtream.MyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Database(
    entities = [
        MovieStream::class,
        Category::class,
        Playlist::class,
        EPGProgram::class,
        LiveTvStream::class,
        SeriesStream::class
    ],
    version = 2,
    exportSchema = false
)
abstract class LocalDb : RoomDatabase() {
    abstract fun getDAO(): DatabaseDAO

    companion object {
        private var instance: LocalDb? = null

        // Migration from v1 to v2:
        // - Clears epg_programs and adds the `channel_id_original` column to it.
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Old guide rows are removed first, so no existing row is left holding only the
                // new column's default.
                db.execSQL("DELETE FROM epg_programs")
                db.execSQL("ALTER TABLE epg_programs ADD COLUMN channel_id_original TEXT NOT NULL DEFAULT ''")
            }
        }

        val migration1to2: Migration
            get() = MIGRATION_1_2

        /**
         * Synchronized so that concurrent first calls cannot build two database instances.
         */
        @Synchronized
        private fun getInstance(context: Context): LocalDb {
            if (instance == null) {
                // The application context keeps the singleton from holding on to an activity.
                // Destructive fallback makes Room recreate the tables, losing their data, on any
                // version change that no migration covers.
                instance = Room.databaseBuilder(context.applicationContext, LocalDb::class.java, "LocalDb.db")
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }

        fun dao(context: Context): DatabaseDAO {
            return getInstance(context).getDAO()
        }

        fun getEPGPrograms(context: BaseActivity?, epgChannelId: String?, onSuccess: (List<EPGProgram>) -> Unit) {
            // With a null context nothing runs and onSuccess is never called.
            context?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    val limit = it.prefsX.epgLimit
                    // Converted to seconds, the same unit as current and the program start and
                    // stop times.
                    val timeShift = MyUtils.getEPGTimeShiftMillis(it.prefsX) / 1000
                    val current = System.currentTimeMillis() / 1000
                    val programs = dao(it).getEPGPrograms(current + timeShift, epgChannelId, limit)
                    withContext(Dispatchers.Main) {
                        val result = ArrayList<EPGProgram>()
                        programs.forEach { program ->
                            program.start += timeShift
                            program.stop += timeShift
                            if (program.stop > current) {
                                result.add(program)
                            } else if (result.isNotEmpty()) {
                                result.add(program)
                            }
                        }
                        onSuccess.invoke(result)
                    }
                }
            }
        }
    }
}
