/*
 * Keeps one shared Room database of words for the whole process and builds it lazily on the first
 * getInstance call, using the application context.
 */
package com.zalrovo.hangul.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [WordEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun wordDao(): WordDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * This is double-checked locking. The volatile read skips the lock once the database
         * exists, and the second check inside synchronized stops two racing callers from building
         * two databases.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "zalrovo_words.db")
                    .build().also { INSTANCE = it }
            }
    }
}
