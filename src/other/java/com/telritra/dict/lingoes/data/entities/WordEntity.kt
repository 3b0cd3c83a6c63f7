/*
 * Maps one row of the dictionary table, keyed by Word, with Definition kept as compressed bytes
 * and turned into readable text only on demand.
 */
package com.telritra.dict.lingoes.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.telritra.dict.lingoes.utils.CompressUtils
import com.telritra.dict.lingoes.utils.text.DefinitionFormatter

/**
 * Represents a Lingoes dictionary word record.
 *
 * @param word The word.
 * @param definition The definition.
 */
@Entity(tableName = WordEntity.TABLE_NAME)
class WordEntity(
    @PrimaryKey
    @ColumnInfo(name = "Word")
    var word: String = "",
    @ColumnInfo(name = "Definition")
    var definition: ByteArray? = null
) {

    /**
     * Not a column; callers set it to record which dictionary the row belongs to.
     */
    @Ignore
    var bindDictionary: LingoesDictEntity? = null

    /**
     * Computed once per instance, so later changes to definition are not reflected. Any decompress
     * or format failure gives an empty string.
     */
    @delegate:Transient
    val definitionInText by lazy {
        try {
            val rawDef = CompressUtils.decompress(definition)
            DefinitionFormatter.toPlainText(rawDef)
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        const val TABLE_NAME = "dictionary"
    }
}
