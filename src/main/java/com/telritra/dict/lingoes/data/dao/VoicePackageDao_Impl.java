/*
 * Maps the voice_package table to VoicePackageEntity objects through Room. The constructor builds
 * one INSERT OR REPLACE adapter and one UPDATE statement, and the write methods reuse both. Each
 * read takes a pooled RoomSQLiteQuery, walks a Cursor and builds one entity per row from twelve
 * columns. queryAll and queryInstalledVoices return Flowables that Room re-runs whenever it sees
 * voice_package change, so inserts and updates made here reach their subscribers as new lists.
 * queryDirectly runs once on the calling thread and returns one entity or null, and each write
 * runs in its own transaction that is rolled back if the statement throws.
 */
package com.telritra.dict.lingoes.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;

public final class VoicePackageDao_Impl implements VoicePackageDao {
  /**
   * Every statement and query runs against this database, and the Flowables use its change
   * tracking to know when to re-query.
   */
  private final RoomDatabase __db;

  /**
   * Binds one entity into the twelve-placeholder insert so the compiled statement can be reused
   * across insert calls.
   */
  private final EntityInsertionAdapter<VoicePackageEntity> __insertionAdapterOfVoicePackageEntity;

  /**
   * Each acquire of this cached UPDATE must be paired with a release so the statement can be
   * handed out again on the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStateAndProgress;

  public VoicePackageDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoicePackageEntity = new EntityInsertionAdapter<VoicePackageEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that clashes with the new one on a primary or unique
        // key and then writes the new row, so an existing key is overwritten instead of failing.
        // The column order here fixes the placeholder indexes used in bind.
        return "INSERT OR REPLACE INTO `voice_package`(`id`,`language`,`name`,`region`,`numOfWord`,`size`,`downloadUrl`,`folder`,`downloadId`,`downloadProgress`,`state`,`selectedOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoicePackageEntity value) {
        // Placeholders are 1-based and follow the column list: id is 1, language 2, and so on up
        // to selectedOrder at 12. Reordering one side without the other stores values in the wrong
        // columns.
        stmt.bindLong(1, value.getId());
        // Nullable text fields are bound with bindNull because bindString does not take null.
        // Numeric fields are bound directly.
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
        // Int fields widen to long for bindLong, while size and downloadId are already long.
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
      }
    };
    this.__preparedStmtOfUpdateStateAndProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is state, downloadProgress, id. updateStateAndProgress binds in this
        // order, not in its own parameter order.
        final String _query = "UPDATE voice_package SET state=?,downloadProgress=? where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VoicePackageEntity voicePackageEntity) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoicePackageEntity.insert(voicePackageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<VoicePackageEntity>> queryAll() {
    final String _sql = "SELECT * from voice_package";
    // The pooled query is not released in this method because the Flowable re-runs it on every
    // table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room what to watch, so each change to voice_package calls call
    // again and emits a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"voice_package"}, new Callable<List<VoicePackageEntity>>() {
      @Override
      public List<VoicePackageEntity> call() throws Exception {
        // No cancellation signal is passed, so the whole result is read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name once per run, so the loop does not depend on the order
          // SELECT * returns them in. A missing column throws here.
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
          // getCount sizes the list up front, and an empty table gives an empty list rather than
          // null.
          final List<VoicePackageEntity> _result = new ArrayList<VoicePackageEntity>(_cursor.getCount());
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
            // Argument order must match VoicePackageEntity's constructor, and NULL text columns
            // arrive as null strings from getString.
            _item = new VoicePackageEntity(_tmpId,_tmpLanguage,_tmpName,_tmpRegion,_tmpNumOfWord,_tmpSize,_tmpDownloadUrl,_tmpFolder,_tmpDownloadId,_tmpDownloadProgress,_tmpState,_tmpSelectedOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a row throws.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this Callable is collected, because the Flowable
      // may need it for every re-query until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public VoicePackageEntity queryDirectly(final int id) {
    final String _sql = "SELECT * from voice_package where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Unlike the Flowable queries, this one runs synchronously on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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
      final VoicePackageEntity _result;
      // moveToFirst is false when no row has this id, and the method then returns null. Only the
      // first matching row is read.
      if(_cursor.moveToFirst()) {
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
        _result = new VoicePackageEntity(_tmpId,_tmpLanguage,_tmpName,_tmpRegion,_tmpNumOfWord,_tmpSize,_tmpDownloadUrl,_tmpFolder,_tmpDownloadId,_tmpDownloadProgress,_tmpState,_tmpSelectedOrder);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released here because this query runs only once.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<VoicePackageEntity>> queryInstalledVoices(final int state) {
    // Rows with the bound state come back in ascending selectedOrder, so the last element carries
    // the highest order.
    final String _sql = "SELECT * from voice_package where state=? order by selectedOrder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The state is bound once when the Flowable is built, and every re-query reuses that value.
    _statement.bindLong(_argIndex, state);
    return RxRoom.createFlowable(__db, new String[]{"voice_package"}, new Callable<List<VoicePackageEntity>>() {
      @Override
      public List<VoicePackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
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
          // Same read loop as queryAll, applied to the filtered and sorted result.
          final List<VoicePackageEntity> _result = new ArrayList<VoicePackageEntity>(_cursor.getCount());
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
            _item = new VoicePackageEntity(_tmpId,_tmpLanguage,_tmpName,_tmpRegion,_tmpNumOfWord,_tmpSize,_tmpDownloadUrl,_tmpFolder,_tmpDownloadId,_tmpDownloadProgress,_tmpState,_tmpSelectedOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same release-on-collection rule as queryAll.
        _statement.release();
      }
    });
  }

  @Override
  public void updateStateAndProgress(final int id, final int state, final int progress) {
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it is returned even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStateAndProgress.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, state);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, progress);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      // When no row has the id, zero rows change; this is not an error, and the transaction still
      // commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStateAndProgress.release(_stmt);
    }
  }
}
