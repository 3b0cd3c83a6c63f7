/*
 * Stores and reads voice package rows in the voice_package table through Room. The constructor
 * builds two statement adapters over the shared RoomDatabase: one for insert-or-replace and one
 * for an update keyed by id. insert and update run those adapters inside a write transaction
 * through CoroutinesRoom.execute, so the caller suspends until the write ends. The two reads turn
 * each result row into a new VoicePackageEntity, reading every column by name. The column order in
 * the SQL strings, the bind indices and the entity constructor's argument order all have to agree.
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

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class VoicePackageDao_LingoesDb_Impl extends VoicePackageDao {
    /**
     * The one database every adapter and query runs against; its beginTransaction and
     * endTransaction calls bracket each write below.
     */
    private final RoomDatabase db;

    /**
     * Reused for every insert; binds the 12 columns in the order the INSERT statement lists them.
     */
    private final EntityInsertionAdapter<VoicePackageEntity> insertionAdapterOfVoicePackageEntity;

    /**
     * Reused for every update; binds the same 12 columns plus a 13th value for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<VoicePackageEntity> updateAdapterOfVoicePackageEntity;

    public VoicePackageDao_LingoesDb_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfVoicePackageEntity = new EntityInsertionAdapter<VoicePackageEntity>(db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a new row that clashes with an existing one on a unique
                // key, such as the same id, replaces it instead of failing. The 12 placeholders
                // map in order to bind indices 1 to 12.
                return "INSERT OR REPLACE INTO `voice_package` (`id`,`language`,`name`,`region`,`numOfWord`,`size`,`downloadUrl`,`folder`,`downloadId`,`downloadProgress`,`state`,`selectedOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VoicePackageEntity value) {
                // id is a primitive, so it is always bound as a long. Each nullable string below
                // is checked first so that a null property is stored as SQL NULL rather than
                // passed to bindString.
                stmt.bindLong(1, value.getId());
                if (value.getLanguage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLanguage());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getRegion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRegion());
                }
                // numOfWord and size are both bound as longs here. On read, numOfWord comes back
                // through getInt and size through getLong.
                stmt.bindLong(5, value.getNumOfWord());
                stmt.bindLong(6, value.getSize());
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDownloadUrl());
                }
                if (value.getFolder() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFolder());
                }
                // Indices 9 to 12 are downloadId, downloadProgress, state and selectedOrder. A
                // stored state of 4 is what getInstalledVoices selects.
                stmt.bindLong(9, value.getDownloadId());
                stmt.bindLong(10, value.getDownloadProgress());
                stmt.bindLong(11, value.getState());
                stmt.bindLong(12, value.getSelectedOrder());
            }
        };
        this.updateAdapterOfVoicePackageEntity = new EntityDeletionOrUpdateAdapter<VoicePackageEntity>(db) {
            @Override
            public String createQuery() {
                // The 13th placeholder is the WHERE id, so the row changed is the one whose id
                // equals the entity's id. If no row has that id, nothing changes and no error is
                // raised. OR ABORT makes a constraint violation abort this statement.
                return "UPDATE OR ABORT `voice_package` SET `id` = ?,`language` = ?,`name` = ?,`region` = ?,`numOfWord` = ?,`size` = ?,`downloadUrl` = ?,`folder` = ?,`downloadId` = ?,`downloadProgress` = ?,`state` = ?,`selectedOrder` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VoicePackageEntity value) {
                // Indices 1 to 12 are bound exactly as in the insert adapter, so the SET list
                // receives the entity's full current state.
                stmt.bindLong(1, value.getId());
                if (value.getLanguage() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLanguage());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getRegion() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRegion());
                }
                stmt.bindLong(5, value.getNumOfWord());
                stmt.bindLong(6, value.getSize());
                if (value.getDownloadUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDownloadUrl());
                }
                if (value.getFolder() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFolder());
                }
                stmt.bindLong(9, value.getDownloadId());
                stmt.bindLong(10, value.getDownloadProgress());
                stmt.bindLong(11, value.getState());
                stmt.bindLong(12, value.getSelectedOrder());
                // id is bound a second time because the WHERE clause needs its own value. For
                // example, an entity with id 7 sets id = 7 and updates only the row WHERE id = 7,
                // so the key never moves.
                stmt.bindLong(13, value.getId());
            }
        };
    }

    /**
     * Returns Object because this implements a Kotlin suspend function. The result is Unit once
     * the write finishes, or the coroutine suspension marker while it runs. The true flag makes
     * CoroutinesRoom run the Callable as a transactional write.
     */
    @Override
    public Object insert(final VoicePackageEntity voice,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // setTransactionSuccessful is reached only if the insert did not throw.
                // endTransaction in the finally block then commits, or rolls back if an exception
                // skipped the success call.
                db.beginTransaction();
                try {
                    // A row with the same id is replaced, so calling insert again with a changed
                    // entity overwrites the earlier row.
                    insertionAdapterOfVoicePackageEntity.insert(voice);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final VoicePackageEntity voice,
            Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                db.beginTransaction();
                try {
                    // handle returns the number of rows changed, and that count is ignored here.
                    // So updating an id that is not in the table succeeds silently, and callers
                    // wanting an upsert must use insert.
                    updateAdapterOfVoicePackageEntity.handle(voice);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Reads every row of voice_package with no ORDER BY, so the list order is whatever SQLite
     * returns. An empty table gives an empty list, not null.
     */
    @Override
    public Object getAllVoicePackage(Continuation<? super java.util.List<VoicePackageEntity>> continuation) {
        final String _sql = "SELECT * from voice_package";
        // The statement is released in the finally block below so it can be reused. It takes 0
        // arguments because the SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false: this read does not run inside a transaction.
        return CoroutinesRoom.execute(db, false, new Callable<java.util.List<VoicePackageEntity>>() {
            @Override
            public java.util.List<VoicePackageEntity> call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    // Each column index is found once by name before the loop. A missing column
                    // throws at once instead of letting the loop read the wrong column.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfNumOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "numOfWord");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
                    final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
                    final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProgress");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfSelectedOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedOrder");
                    // Sized to the cursor's row count so the list never grows while rows are
                    // added.
                    final java.util.List<VoicePackageEntity> _result = new java.util.ArrayList<VoicePackageEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final VoicePackageEntity _item;
                        final int _tmpId;
                        // Integer columns use getInt, string columns use getString, and getString
                        // returns null for SQL NULL, matching the null checks used when binding.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final int _tmpNumOfWord;
                        _tmpNumOfWord = _cursor.getInt(_cursorIndexOfNumOfWord);
                        final long _tmpSize;
                        // size and downloadId are read with getLong to keep their full long range.
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final String _tmpDownloadUrl;
                        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                        final String _tmpFolder;
                        _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
                        final long _tmpDownloadId;
                        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                        final int _tmpDownloadProgress;
                        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final int _tmpSelectedOrder;
                        _tmpSelectedOrder = _cursor.getInt(_cursorIndexOfSelectedOrder);
                        // The constructor arguments follow the table's column order. Adding a
                        // column means changing both SQL strings, both bind methods, both read
                        // loops and this call.
                        _item = new VoicePackageEntity(_tmpId,_tmpLanguage,_tmpName,_tmpRegion,_tmpNumOfWord,_tmpSize,_tmpDownloadUrl,_tmpFolder,_tmpDownloadId,_tmpDownloadProgress,_tmpState,_tmpSelectedOrder);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Runs on success and on exception, so the cursor is always closed and the
                    // pooled statement returned.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Same row mapping as getAllVoicePackage, but only rows whose state is 4 are returned. If none
     * match, the list is empty.
     */
    @Override
    public Object getInstalledVoices(
            Continuation<? super java.util.List<VoicePackageEntity>> continuation) {
        // The state filter is written into the SQL, so nothing is bound and acquire takes 0
        // arguments.
        final String _sql = "SELECT * from voice_package WHERE state=4";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(db, false, new Callable<java.util.List<VoicePackageEntity>>() {
            @Override
            public java.util.List<VoicePackageEntity> call() {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
                    final int _cursorIndexOfNumOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "numOfWord");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
                    final int _cursorIndexOfFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
                    final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadProgress");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfSelectedOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedOrder");
                    // Sized to the number of matching rows, not the whole table.
                    final java.util.List<VoicePackageEntity> _result = new java.util.ArrayList<VoicePackageEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final VoicePackageEntity _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpRegion;
                        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                        final int _tmpNumOfWord;
                        _tmpNumOfWord = _cursor.getInt(_cursorIndexOfNumOfWord);
                        final long _tmpSize;
                        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                        final String _tmpDownloadUrl;
                        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
                        final String _tmpFolder;
                        _tmpFolder = _cursor.getString(_cursorIndexOfFolder);
                        final long _tmpDownloadId;
                        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                        final int _tmpDownloadProgress;
                        _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final int _tmpSelectedOrder;
                        _tmpSelectedOrder = _cursor.getInt(_cursorIndexOfSelectedOrder);
                        // The argument order must stay identical to getAllVoicePackage's mapping,
                        // since both read the same columns into the same constructor.
                        _item = new VoicePackageEntity(_tmpId,_tmpLanguage,_tmpName,_tmpRegion,_tmpNumOfWord,_tmpSize,_tmpDownloadUrl,_tmpFolder,_tmpDownloadId,_tmpDownloadProgress,_tmpState,_tmpSelectedOrder);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes the cursor before releasing the statement it came from, even if
                    // mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
