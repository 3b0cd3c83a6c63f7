/*
 * Room access to the lingoes_dict table. It supports replacing inserts, deletes by id and state
 * updates. It can query by state (sorted by dictOrder), by id, by a caller-built raw query, or by
 * completed progress. insertOrUpdate runs in a single transaction and reads each existing row
 * before replacing it, so stored fields carry over.
 */
package com.telritra.dict.lingoes.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.telritra.dict.lingoes.data.entities.DictState
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity

@Dao
abstract class LingoesDictDao {
    /**
     * REPLACE makes an insert with an existing primary key overwrite that row, which
     * insertOrUpdate relies on.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(entity: LingoesDictEntity)

    @Query("DELETE FROM lingoes_dict WHERE dictId = :dictId")
    abstract suspend fun delete(dictId: String)

    @Update
    abstract suspend fun updateDictionaryState(entity: LingoesDictEntity)

    @Query("SELECT * FROM lingoes_dict WHERE dictState = :dictState ORDER BY dictOrder")
    abstract suspend fun queryDictionaries(dictState: DictState): List<LingoesDictEntity>

    /**
     * Returns null when no row has this dictId.
     */
    @Query("SELECT * FROM lingoes_dict WHERE dictId = :dictId LIMIT 1")
    abstract suspend fun queryDictionary(dictId: String): LingoesDictEntity?

    @RawQuery
    abstract suspend fun searchDictionaries(query: SupportSQLiteQuery): List<LingoesDictEntity>

    /**
     * Finds rows whose progress equals MaxProgress, which must be a compile-time constant because
     * it is placed inside the annotation's SQL.
     */
    @Query("SELECT * FROM lingoes_dict WHERE progress = ${MaxProgress}")
    abstract suspend fun installationDict(): List<LingoesDictEntity>

    // keeps the stored state, order and progress of dictionaries that already exist
    @Transaction
    open suspend fun insertOrUpdate(entities: List<LingoesDictEntity>) {
        // Each entity is changed in place before it is inserted, so callers' objects end up
        // holding the stored values. For example, a row stored with dictOrder 3 keeps 3 even if
        // the incoming entity has 0. Ids that are not yet stored are inserted with their own
        // values.
        entities.forEach { dict ->
            val oldDict = queryDictionary(dict.dictId)
            if (oldDict != null) {
                dict.dictState = oldDict.dictState
                dict.dictOrder = oldDict.dictOrder
                dict.progress = oldDict.progress
            }
            insert(dict)
        }
    }
}
