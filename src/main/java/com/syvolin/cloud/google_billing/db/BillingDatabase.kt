/*
 * Room database of BillingData rows, kept as one lazily built instance per process.
 */
package com.syvolin.cloud.google_billing.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [BillingData::class],
    version = 1,
    exportSchema = false
)
abstract class BillingDatabase : RoomDatabase() {

    abstract fun billingDao(): BillingDao

    companion object {

        @Volatile private var INSTANCE: BillingDatabase? = null

        /**
         * Returns null until the context overload has built the database.
         */
        fun getInstance(): BillingDatabase? = INSTANCE

        @JvmStatic
        fun getInstance(context: Context): BillingDatabase =
            INSTANCE ?: synchronized(this) {
                // The volatile field and the second check under the lock make racing threads build
                // only one database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): BillingDatabase {
            // A version change without a migration drops and recreates the tables, and queries may
            // run on the main thread.
            return Room.databaseBuilder(context.applicationContext, BillingDatabase::class.java, "billing.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }
    }

}
