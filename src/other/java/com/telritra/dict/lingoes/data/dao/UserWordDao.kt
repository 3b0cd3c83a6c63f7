/*
 * Keeps the user's recently looked-up and favourite words in the recent_words and favourite_words
 * Room tables, with the same query, add, remove and clear operations for each table. Both list
 * queries are paged 50 rows at a time, newest lookupDate first, and filter with a LIKE pattern.
 * randomSelect builds raw SQL for whichever table the source picks, and toggleFavouriteWord
 * combines the favourite lookup, insert and delete into one call.
 */
package com.telritra.dict.lingoes.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.telritra.dict.lingoes.data.entities.FavouriteWord
import com.telritra.dict.lingoes.data.entities.RecentWord
import com.telritra.dict.lingoes.data.entities.UserWordEntity
import com.telritra.dict.lingoes.models.Constants
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Dao
abstract class UserWordDao {

    @RawQuery
    abstract suspend fun rawQuery(query: SupportSQLiteQuery): List<UserWordEntity>

    /**
     * The default "%" matches every word; the caller adds its own wildcards, and offset 50 returns
     * rows 51 to 100.
     */
    @Query("SELECT * FROM recent_words where word like:keyWord ORDER BY lookupDate desc limit 50 offset :offset")
    abstract suspend fun queryRecentWord(keyWord: String = "%", offset: Int = 0): List<RecentWord>
    /**
     * REPLACE overwrites a row that clashes on the entity's key instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun addRecentWord(word: RecentWord)
    @Query("DELETE FROM recent_words where word = :word")
    abstract suspend fun removeRecentWord(word: String)
    @Query("DELETE FROM recent_words")
    abstract suspend fun clearRecentWord()

    @Query("SELECT * FROM favourite_words where word like:keyWord ORDER BY lookupDate desc limit 50 offset :offset")
    abstract suspend fun queryFavouriteWord(keyWord: String = "%", offset: Int = 0): List<FavouriteWord>
    /**
     * Returns null when the word is not a favourite, which toggleFavouriteWord treats as "not yet
     * added".
     */
    @Query("SELECT * FROM favourite_words where word = :word")
    abstract suspend fun getFavouriteWord(word: String): FavouriteWord?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun addFavouriteWord(word: FavouriteWord)
    @Query("DELETE FROM favourite_words where word = :word")
    abstract suspend fun removeFavouriteWord(word: String)

    @Query("DELETE FROM favourite_words")
    abstract suspend fun clearFavouriteWord()

    /**
     * NOTIFICATION_SOURCE_RECENT reads recent_words and any other value reads favourite_words, so
     * the raw SQL only ever holds one of these two table names. Returns null when the table is
     * empty.
     */
    suspend fun randomSelect(source: Int): String? {
        val table = if (source == Constants.NOTIFICATION_SOURCE_RECENT) "recent_words" else "favourite_words"
        val query = "SELECT * FROM $table ORDER BY RANDOM() LIMIT 1"
        // getOrNull(0) turns the empty result from an empty table into null rather than throwing.
        return this@UserWordDao.rawQuery(SimpleSQLiteQuery(query)).getOrNull(0)
            ?.word
    }

    /**
     * Runs the read and the write on Dispatchers.IO and returns true when the word has just become
     * a favourite, false when it was removed.
     */
    suspend fun toggleFavouriteWord(word: String, fromLanguage: String): Boolean {
        return withContext(Dispatchers.IO) {
            // 检查单词是否已经被收藏
            val isFavourite = getFavouriteWord(word) != null
            if (isFavourite) {
                // 如果已经被收藏，则取消收藏
                removeFavouriteWord(word)
            } else {
                // 如果未被收藏，则添加收藏
                addFavouriteWord(FavouriteWord().apply {
                    this.word = word
                    // Stamping the current time puts a newly added favourite first in
                    // queryFavouriteWord's descending order.
                    lookupDate = Date()
                    this.fromLanguage = fromLanguage
                })
            }
            // 返回新的收藏状态
            !isFavourite
        }
    }


}
