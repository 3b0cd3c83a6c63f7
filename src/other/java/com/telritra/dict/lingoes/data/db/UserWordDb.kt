/*
 * Stores the user's saved words in their own Room database file, user_words.db, apart from the
 * dictionary data. getWordDao builds the database on its first call, with both migrations
 * registered, and returns a DAO from that same instance each time after.
 */
package com.telritra.dict.lingoes.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.telritra.dict.lingoes.LingoesApplication
import com.telritra.dict.lingoes.data.dao.UserWordDao
import com.telritra.dict.lingoes.data.entities.UserWord
import com.telritra.dict.lingoes.data.entities.WordExampleListConverter
import com.telritra.dict.lingoes.data.migrations.UserWordDbFirstMigration
import com.telritra.dict.lingoes.data.migrations.UserWordDbSecondMigration

/**
 * A simple database class for words added by the user.
 */
@Database(
    version = 2,
    entities = [UserWord::class],
    exportSchema = false
)
@TypeConverters(
    WordExampleListConverter::class
)
abstract class UserWordDb : RoomDatabase() {
    abstract fun userWordDao(): UserWordDao

    companion object {
        /**
         * Set only inside getWordDao, so any read before that call would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var db: UserWordDb

        /**
         * The lock keeps two simultaneous first calls from each building a database.
         */
        @Synchronized
        fun getWordDao(): UserWordDao {
            if (!::db.isInitialized) {
                db = Room.databaseBuilder(LingoesApplication.getInstance(), UserWordDb::class.java, "user_words.db")
                    .addMigrations(UserWordDbFirstMigration(), UserWordDbSecondMigration())
                    .build()
            }
            return db.userWordDao()
        }
    }
}
