/*
 * Opens one Room database per dictionary, in a file named by DictFileUtils.getDbName, with its
 * words reached through WordDao. createDbConnection reuses a cached instance or builds one, and
 * closeConnection removes and closes it. Both run under the companion's lock, so the cache map is
 * never changed by two threads at once.
 */
package com.telritra.dict.lingoes.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.telritra.dict.lingoes.data.dao.WordDao
import com.telritra.dict.lingoes.data.entities.DefinitionConverter
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity
import com.telritra.dict.lingoes.data.entities.WordEntity
import com.telritra.dict.lingoes.data.migrations.DictionaryDbMigration
import com.telritra.dict.lingoes.utils.file.DictFileUtils

/**
 * A simple database class for Lingoes Dictionary.
 */
@Database(
    version = 2,
    entities = [WordEntity::class],
    exportSchema = false
)
@TypeConverters(DefinitionConverter::class)
abstract class DictionaryDb : RoomDatabase() {

    abstract fun wordDao(): WordDao

    companion object {
        /**
         * Keyed by the entity itself, so reuse depends on that entity's equals and hashCode.
         */
        private val connections = mutableMapOf<LingoesDictEntity, DictionaryDb>()
        @Synchronized
        fun createDbConnection(context: Context, entity: LingoesDictEntity): DictionaryDb {
            var connection = connections[entity]
            if (connection == null) {
                connection = Room.databaseBuilder(context, DictionaryDb::class.java, DictFileUtils.getDbName(entity))
                    .addMigrations(DictionaryDbMigration())
                    .build()
                connections[entity] = connection
            }
            return connection
        }

        @Synchronized
        fun closeConnection(entity: LingoesDictEntity) {
            // After removal, the next createDbConnection for this entity builds a fresh instance.
            connections.remove(entity)?.close()
        }
    }
}
