/*
 * Stores and looks up dictionary entries in the dictionary table, where each row maps a word
 * string to a definition blob. insertWord, searchWord and randomSelect block on the calling thread
 * and first check that the caller is not inside a suspending transaction, while
 * queryWordDefinition suspends through CoroutinesRoom. extractAndImportDictionary runs the
 * superclass import inside one database transaction, so its writes to this database commit or roll
 * back together.
 */
package com.telritra.dict.lingoes.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telritra.dict.lingoes.data.entities.WordEntity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class WordDao_Impl extends WordDao {
    private final RoomDatabase db;

    /**
     * Reused for every insertWord call. A row that clashes with an existing one on a unique key is
     * replaced rather than rejected.
     */
    private final EntityInsertionAdapter<WordEntity> insertionAdapterOfWordEntity;

    public WordDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfWordEntity = new EntityInsertionAdapter<WordEntity>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `dictionary` (`word`,`definition`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WordEntity value) {
                // A null word is bound as SQL NULL. The definition is stored as a raw blob with
                // bindBlob, and a null definition as NULL.
                if (value.getWord() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getWord());
                }
                if (value.getDefinition() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindBlob(2, value.getDefinition());
                }
            }
        };
    }

    @Override
    public void insertWord(final WordEntity entity) {
        // Room throws here if this blocking call is made from inside a transaction held by a
        // suspending coroutine on another thread.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the insert back.
            insertionAdapterOfWordEntity.insert(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The superclass does the import. This override only wraps it in a transaction, so an
     * IOException thrown partway skips setTransactionSuccessful and rolls back the whole import.
     * cb is passed through unchanged.
     */
    @Override
    public void extractAndImportDictionary(File dictFile, final Function1<? super Integer, Unit> cb)
            throws IOException {
        db.beginTransaction();
        try {
            super.extractAndImportDictionary(dictFile, cb);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Object queryWordDefinition(final String word,
            Continuation<? super WordEntity> continuation) {
        final String _sql = "SELECT * from dictionary where word=?";
        // One placeholder for the word. A null word binds NULL, and word=NULL never matches in
        // SQL, so a null argument always gives a null result.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (word == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, word);
        }
        // false: this read runs outside a transaction. The caller suspends until the Callable
        // returns.
        return CoroutinesRoom.execute(db, false, new Callable<WordEntity>() {
            @Override
            public WordEntity call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                    final int _cursorIndexOfDefinition = CursorUtil.getColumnIndexOrThrow(_cursor, "definition");
                    final WordEntity _result;
                    // Only the first matching row is used. If no row matches, the suspend call
                    // resumes with null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpWord;
                        _tmpWord = _cursor.getString(_cursorIndexOfWord);
                        final byte[] _tmpDefinition;
                        _tmpDefinition = _cursor.getBlob(_cursorIndexOfDefinition);
                        _result = new WordEntity(_tmpWord,_tmpDefinition);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public java.util.List<String> searchWord(final String word, final int pageIndex) {
        // The pattern is bound as given, so the caller must supply any % or _ wildcards. pageIndex
        // is used as the row OFFSET, not as a page number. For example, passing 60 skips 60 rows
        // and returns rows 61 to 1060.
        final String _sql = "SELECT word FROM dictionary WHERE word LIKE ? LIMIT 1000 OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (word == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, word);
        }
        // The offset is bound as a long. A negative value is passed to SQLite unchanged.
        _statement.bindLong(2, pageIndex);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final java.util.List<String> _result = new java.util.ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only selected column, so it is read by position instead of by
                // name lookup.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String randomSelect() {
        // RANDOM() is evaluated for every row before one is kept, so the cost grows with table
        // size. An empty table yields null.
        final String _sql = "SELECT word FROM dictionary ORDER BY RANDOM() LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final String _result;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
