/*
 * Defines the app's main Room database, which holds the dictionary, voice package and
 * word-of-the-day tables, each reached through its own DAO. One instance is built lazily the first
 * time database is read, using the application context. It is opened through SQLCipher's
 * SupportFactory, so the file is encrypted with the key from DatabaseKeyProvider.
 */
package com.telritra.dict.lingoes.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.telritra.core.security.DatabaseKeyProvider
import com.telritra.dict.lingoes.LingoesApplication
import com.telritra.dict.lingoes.data.dao.LingoesDictDao
import com.telritra.dict.lingoes.data.dao.VoicePackageDao
import com.telritra.dict.lingoes.data.dao.WordOfDayDao
import com.telritra.dict.lingoes.data.entities.DefinitionConverter
import com.telritra.dict.lingoes.data.entities.DictStateTypeConverter
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity
import com.telritra.dict.lingoes.data.entities.WordExampleListConverter
import com.telritra.dict.lingoes.data.entities.WordOfDayEntity

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * A simple database class for Lingoes Dictionary.
 */
@Database(
    version = 2,
    entities = [
        LingoesDictEntity::class,
        VoicePackageEntity::class,
        WordOfDayEntity::class
    ],
    exportSchema = false
)
/**
 * Registered for the whole database, so Room applies whichever converter matches a field's type in
 * any of these entities.
 */
@TypeConverters(
    DictStateTypeConverter::class,
    DefinitionConverter::class,
    WordExampleListConverter::class
)
abstract class LingoesDb : RoomDatabase() {
    abstract fun voicePackageDao(): VoicePackageDao
    abstract fun lingoesDictDao(): LingoesDictDao
    abstract fun wordOfDayDao(): WordOfDayDao

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
         * instance; this builder adds no migrations.
         */
        val database by lazy {
            Room.databaseBuilder(LingoesApplication.getInstance(), LingoesDb::class.java, "lingoes_data_20.db")
                .openHelperFactory(SupportFactory(SQLiteDatabase.getBytes(DatabaseKeyProvider.getKey().toCharArray())))
                .build()
        }
    }
}
