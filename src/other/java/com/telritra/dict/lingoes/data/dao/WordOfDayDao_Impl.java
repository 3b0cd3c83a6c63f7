/*
 * Stores word-of-the-day records in the word_of_day table. Updates find rows by word, and the
 * query finds them by dateString. One WordExampleListConverter instance turns the examples list
 * into a string when binding and back into a list when reading, and both adapters and the query
 * share it. insert and update run as transactional writes through CoroutinesRoom, while queryWord
 * reads outside a transaction and returns the first row for a date or null.
 */
package com.telritra.dict.lingoes.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telritra.dict.lingoes.data.entities.WordExampleListConverter;
import com.telritra.dict.lingoes.data.entities.WordOfDay;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class WordOfDayDao_Impl implements WordOfDayDao {
    private final RoomDatabase db;

    /**
     * Reused for every insert; binds nine columns in the order the INSERT lists them, with
     * podCastDuration first.
     */
    private final EntityInsertionAdapter<WordOfDay> insertionAdapterOfWordOfDay;

    /**
     * Reused for every update; binds the nine SET values plus the word again for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<WordOfDay> updateAdapterOfWordOfDay;

    /**
     * Shared by both bind methods, which reach it through WordOfDayDao_Impl.this, and by
     * queryWord, so stored and read examples use the same string form.
     */
    private final WordExampleListConverter wordExampleListConverter = new WordExampleListConverter();

    public WordOfDayDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfWordOfDay = new EntityInsertionAdapter<WordOfDay>(db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE: a row that clashes with an existing one on a unique key is
                // replaced. The nine placeholders follow the listed column order.
                return "INSERT OR REPLACE INTO `word_of_day` (`podCastDuration`,`word`,`meaning`,`pronounce`,`pronounceUrl`,`origin`,`examples`,`podCastUrl`,`dateString`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WordOfDay value) {
                // podCastDuration is a nullable Integer. Passing null to bindLong would fail when
                // unboxing to long, so null is bound explicitly first.
                if (value.getPodCastDuration() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPodCastDuration());
                }
                if (value.getWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWord());
                }
                if (value.getMeaning() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMeaning());
                }
                if (value.getPronounce() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPronounce());
                }
                if (value.getPronounceUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPronounceUrl());
                }
                if (value.getOrigin() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOrigin());
                }
                // The examples list is not a plain column type, so it is stored as the converter's
                // string. A null result from the converter is stored as SQL NULL.
                final String _tmp;
                _tmp = WordOfDayDao_Impl.this.wordExampleListConverter.fromExamples(value.getExamples());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getPodCastUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPodCastUrl());
                }
                if (value.getDateString() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDateString());
                }
            }
        };
        this.updateAdapterOfWordOfDay = new EntityDeletionOrUpdateAdapter<WordOfDay>(db) {
            @Override
            public String createQuery() {
                // Rows are matched on word, not on dateString. If two records share a word, both
                // are overwritten with this record's values.
                return "UPDATE OR ABORT `word_of_day` SET `podCastDuration` = ?,`word` = ?,`meaning` = ?,`pronounce` = ?,`pronounceUrl` = ?,`origin` = ?,`examples` = ?,`podCastUrl` = ?,`dateString` = ? WHERE `word` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WordOfDay value) {
                // Indices 1 to 9 repeat the insert binding exactly, including the Integer null
                // check and the examples conversion.
                if (value.getPodCastDuration() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getPodCastDuration());
                }
                if (value.getWord() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getWord());
                }
                if (value.getMeaning() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMeaning());
                }
                if (value.getPronounce() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPronounce());
                }
                if (value.getPronounceUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPronounceUrl());
                }
                if (value.getOrigin() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOrigin());
                }
                final String _tmp;
                _tmp = WordOfDayDao_Impl.this.wordExampleListConverter.fromExamples(value.getExamples());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp);
                }
                if (value.getPodCastUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPodCastUrl());
                }
                if (value.getDateString() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDateString());
                }
                // Index 10 feeds WHERE word = ?. A null word binds NULL, which never equals any
                // row in SQL, so the update then changes nothing.
                if (value.getWord() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getWord());
                }
            }
        };
    }

    @Override
    public Object insert(final WordOfDay wordOfDay, Continuation<? super Unit> continuation) {
        // The true flag makes CoroutinesRoom run this as a transactional write. The returned
        // Object is Unit once done, or the suspension marker while it runs.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                db.beginTransaction();
                try {
                    // Commits only if the insert returns normally. Otherwise endTransaction rolls
                    // it back.
                    insertionAdapterOfWordOfDay.insert(wordOfDay);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final WordOfDay wod, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                db.beginTransaction();
                try {
                    // The count of changed rows is dropped, so updating a word that is not stored
                    // succeeds without effect.
                    updateAdapterOfWordOfDay.handle(wod);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Looks up by exact string match on dateString, so the caller must use the same date format
     * that was stored. A null date matches nothing and gives null.
     */
    @Override
    public Object queryWord(final String date,
            Continuation<? super com.telritra.dict.lingoes.data.entities.WordOfDay> continuation) {
        final String _sql = "SELECT * FROM word_of_day WHERE dateString=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (date == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, date);
        }
        return CoroutinesRoom.execute(db, false, new Callable<com.telritra.dict.lingoes.data.entities.WordOfDay>() {
            @Override
            public com.telritra.dict.lingoes.data.entities.WordOfDay call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Every column index is found by name once, so a renamed or missing column
                    // throws before any row is read.
                    final int _cursorIndexOfPodCastDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "podCastDuration");
                    final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                    final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
                    final int _cursorIndexOfPronounce = CursorUtil.getColumnIndexOrThrow(_cursor, "pronounce");
                    final int _cursorIndexOfPronounceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pronounceUrl");
                    final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
                    final int _cursorIndexOfExamples = CursorUtil.getColumnIndexOrThrow(_cursor, "examples");
                    final int _cursorIndexOfPodCastUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "podCastUrl");
                    final int _cursorIndexOfDateString = CursorUtil.getColumnIndexOrThrow(_cursor, "dateString");
                    final com.telritra.dict.lingoes.data.entities.WordOfDay _result;
                    // Only the first row is mapped. If several rows share a dateString, which one
                    // is returned is not defined because the query has no ORDER BY.
                    if(_cursor.moveToFirst()) {
                        final String _tmpWord;
                        _tmpWord = _cursor.getString(_cursorIndexOfWord);
                        final String _tmpMeaning;
                        _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
                        final String _tmpPronounce;
                        _tmpPronounce = _cursor.getString(_cursorIndexOfPronounce);
                        final String _tmpPronounceUrl;
                        _tmpPronounceUrl = _cursor.getString(_cursorIndexOfPronounceUrl);
                        final String _tmpOrigin;
                        _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
                        final java.util.List<com.telritra.dict.lingoes.data.entities.WordExample> _tmpExamples;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfExamples);
                        // The stored string goes back through the same converter that fromExamples
                        // used, giving the examples list again.
                        _tmpExamples = wordExampleListConverter.toExample(_tmp);
                        final String _tmpPodCastUrl;
                        _tmpPodCastUrl = _cursor.getString(_cursorIndexOfPodCastUrl);
                        final String _tmpDateString;
                        _tmpDateString = _cursor.getString(_cursorIndexOfDateString);
                        // The constructor takes eight fields and leaves out podCastDuration, so
                        // that field is set separately after construction.
                        _result = new com.telritra.dict.lingoes.data.entities.WordOfDay(_tmpWord,_tmpMeaning,_tmpPronounce,_tmpPronounceUrl,_tmpOrigin,_tmpExamples,_tmpPodCastUrl,_tmpDateString);
                        final Integer _tmpPodCastDuration;
                        // getInt would read a NULL column as 0, so isNull is checked first to keep
                        // a missing duration as null, matching the null binding on write.
                        if (_cursor.isNull(_cursorIndexOfPodCastDuration)) {
                            _tmpPodCastDuration = null;
                        } else {
                            _tmpPodCastDuration = _cursor.getInt(_cursorIndexOfPodCastDuration);
                        }
                        _result.setPodCastDuration(_tmpPodCastDuration);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs on every path, so the cursor is closed and the pooled statement
                    // released even when mapping throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
