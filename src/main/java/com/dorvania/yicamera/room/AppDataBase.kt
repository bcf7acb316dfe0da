/*
 * Provides one process-wide Room database, stored in the file ants_yi_home.db at schema version 6,
 * that hands out DAO accessors and also serves as a BabyDatabase. Callers get it through
 * getInstance(context), which builds it at most once under a lock. The context-free getInstance
 * only returns what was already built. When the database opens, Room runs whichever registered
 * migration fits the stored version. If no registered path reaches version 6, it drops and
 * recreates the tables.
 */
package com.dorvania.yicamera.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dorvania.yicamera.alert.AlertDAO
import com.dorvania.yicamera.bean.AccountRecord
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.ResultInfo
import com.dorvania.yicamera.db.DeviceShareDao
import com.dorvania.yicamera.db.MessageStore
import com.dorvania.yicamera.facetag.FaceAlertDao
import com.dorvania.yicamera.facetag.FaceFeatureDao
import com.dorvania.yicamera.facetag.FaceTagDao
import com.dorvania.yicamera.soundfile.VoiceDao
import com.syvolin.babycam.BabyDatabase
import com.syvolin.babycam.BabyInfoDao
import com.syvolin.babycam.voice.BabyVoiceDao

/**
 * Changing an entity's schema without raising the version and adding a matching migration lets the
 * destructive fallback erase existing rows on upgrade.
 */
@Database(entities = [AlertInfo::class, ResultInfo::class, AccountRecord::class], version = 6)
abstract class AppDataBase : RoomDatabase(), BabyDatabase {
    /**
     * These bridge BabyDatabase (an IBabyDataBase) to the Room-generated DAO accessors.
     */
    override fun getBabyInfoDAO(): BabyInfoDao = babyInfoDAO()
    override fun getBabyVoiceDAO(): BabyVoiceDao = babyVoiceDAO()

    abstract fun alertDAO(): AlertDAO
    abstract fun faceTagDao(): FaceTagDao
    abstract fun faceFeatureDAO(): FaceFeatureDao
    abstract fun alertFaceTagRelationDao(): FaceAlertDao
    abstract fun voiceDAO(): VoiceDao
    abstract fun babyInfoDAO(): BabyInfoDao
    abstract fun babyVoiceDAO(): BabyVoiceDao
    abstract fun deviceStateDao(): DeviceShareDao
    abstract fun photoBeanDao(): MessageStore

    companion object {
        /**
         * Volatile lets a thread that reads INSTANCE outside the lock see a database published by
         * another thread.
         */
        @Volatile
        private var INSTANCE: AppDataBase? = null

        /**
         * Returns null until some caller has gone through getInstance(context); it never builds
         * the database.
         */
        fun getInstance(): AppDataBase? {
            return INSTANCE
        }

        @JvmStatic
        fun getInstance(context: Context): AppDataBase {
            var instance = INSTANCE

            if (instance == null) {
                synchronized(this) {
                    // Reading INSTANCE again inside the lock stops two threads that both saw null
                    // from building two databases.
                    instance = INSTANCE
                    if (instance == null) {
                        instance = buildDatabase(context)
                        INSTANCE = instance
                    }
                }
            }
            // The assertion cannot throw, because every branch above leaves instance non-null.
            return instance!!
        }

        private fun buildDatabase(context: Context): AppDataBase {
            // The application context is used so the long-lived singleton holds no reference to a
            // shorter-lived context. allowMainThreadQueries turns off Room's check that would
            // otherwise throw on main-thread queries.
            return Room.databaseBuilder(context.applicationContext,
                AppDataBase::class.java, "ants_yi_home.db")
                    .addMigrations(MIGRATION_1_2, MIGRATION_1_5, MIGRATION_6)
                    .fallbackToDestructiveMigration().allowMainThreadQueries().build()
        }

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows that already exist get push_type 0 through the column default.
                database.execSQL("ALTER TABLE alert_info ADD COLUMN push_type INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_1_5: Migration = object : Migration(1, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE alert_info ADD COLUMN alarm_expire_day INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE alert_info ADD COLUMN alarm_expire_time LONG NOT NULL DEFAULT 0")
            }
        }

        // Rebuilds alert_info through a temporary table with the full column set
        val MIGRATION_6: Migration = object : Migration(1, 6) {
            // A version-1 database opened at version 6 runs only this migration, because Room
            // picks the registered migration that reaches furthest toward the target rather than
            // chaining 1→2 or 1→5.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS temp_alert_info (category INTEGER NOT NULL, userid TEXT, did TEXT, time INTEGER NOT NULL, type INTEGER NOT NULL, subtype INTEGER NOT NULL, video_url TEXT, image_url TEXT, expire_time INTEGER NOT NULL, clicked INTEGER NOT NULL, deleted INTEGER NOT NULL, ismy INTEGER NOT NULL, download_progress INTEGER NOT NULL, video_pwd TEXT, photo_pwd TEXT, mid TEXT NOT NULL, alert_id TEXT, content TEXT, push_type INTEGER NOT NULL, alarm_expire_day INTEGER NOT NULL, alarm_expire_time INTEGER NOT NULL, PRIMARY KEY(mid))")
                // The version-1 alert_info has no push_type or alarm columns, so the constant 0s
                // fill them to satisfy NOT NULL.
                database.execSQL("INSERT INTO temp_alert_info (category, userid, did, time, type, subtype, video_url, image_url, expire_time, clicked, deleted, ismy, download_progress, video_pwd, photo_pwd, mid, alert_id, content, push_type, alarm_expire_day, alarm_expire_time) SELECT category, userid, did, time, type, subtype, video_url, image_url, expire_time, clicked, deleted, ismy, download_progress, video_pwd, photo_pwd, mid, alert_id, content, 0, 0, 0 FROM alert_info")
                // The old table must be dropped before the rename, since alert_info is still taken
                // until then.
                database.execSQL("DROP TABLE IF EXISTS alert_info")
                database.execSQL("ALTER TABLE temp_alert_info RENAME TO alert_info")
            }
        }
    }
}
