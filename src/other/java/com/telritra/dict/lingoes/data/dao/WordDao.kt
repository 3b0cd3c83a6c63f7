/*
 * Reads and writes the words dictionary table: paged LIKE search, a random word, a definition
 * lookup by exact word, and bulk import. extractAndImportDictionary hands b_2 callbacks to d_2,
 * then calls b on the compressed file. Each word and text pair passed back is inserted at once
 * through insertWord.
 */
package com.telritra.dict.lingoes.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telritra.dict.lingoes.d.a.b_2
import com.telritra.dict.lingoes.d.a.d_2
import com.telritra.dict.lingoes.d.c_2
import com.telritra.dict.lingoes.data.entities.WordEntity
import java.io.File
import java.io.IOException

@Dao
abstract class WordDao {

    /**
     * The caller supplies the LIKE wildcards, and each page holds up to 1000 words, so offset 1000
     * gives the second page.
     */
    @Query("SELECT word FROM words where word like:keyWord limit 1000 offset :offset")
    abstract fun searchWord(keyWord: String,offset: Int): List<String>

    /**
     * Returns null when the words table has no rows.
     */
    @Query("select word from words order by RANDOM() limit 1")
    abstract fun randomSelect(): String?

    @Query("SELECT * FROM words where word = :word")
    abstract suspend fun queryWordDefinition(word: String): WordEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWord(wordEntity: WordEntity)


    @Throws(IOException::class)
    open fun extractAndImportDictionary(compressFile: File, progressCallback: (Int) -> Unit) {
        val dictionaryHelper = d_2().apply {
            a(object : b_2 {
                override fun onProgressChanged(percent: Int) = progressCallback(percent)

                // Words arriving with a null word or null text are skipped, and an IOException
                // while building one entry drops only that word.
                override fun onWordExtracted(word: String?, text: String?) {
                    if (word != null && text != null) {
                        try {
                            insertWord(WordEntity(word, c_2.a(text)))
                        } catch (e: IOException) {
                        }
                    }
                }
            })
        }
        // The callbacks above are registered before this call starts the import.
        dictionaryHelper.b(compressFile)
    }

}
