/*
 * Stores and loads LingoesDictEntity objects as rows of the SQLite table `lingoes_data` through
 * one RoomDatabase. Writes go through three objects built once in the constructor: an insert
 * adapter, an update adapter and a reusable delete statement. Reads map cursor columns back onto
 * entity setters by column name. The fixed-SQL readers require every column to be present, while
 * the reader for caller-supplied queries skips absent ones. All methods except insert take a
 * Continuation and hand their work to CoroutinesRoom.execute or RoomDatabaseKt.withTransaction. A
 * single DictStateTypeConverter turns DictState into the integer `localFileState` column and back,
 * so writes and state filters agree.
 */
package com.telritra.dict.lingoes.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telritra.dict.lingoes.data.entities.DictState;
import com.telritra.dict.lingoes.data.entities.DictStateTypeConverter;
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Implements the abstract queries of LingoesDictDao and also overrides insertOrUpdate, wrapping
 * the inherited body in a transaction. An instance is tied to the RoomDatabase passed to its
 * constructor and holds no per-call state besides the shared delete statement.
 */
@SuppressWarnings("unchecked")
public final class LingoesDictDao_Impl extends LingoesDictDao {
  /**
   * Every adapter, shared statement, query and transaction in this class runs against this
   * database, so all of them see the same connection and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insert; its bind method copies the 23 entity properties into
   * the statement in the exact order of the column list in its SQL.
   */
  private final EntityInsertionAdapter<LingoesDictEntity> __insertionAdapterOfLingoesDictEntity;

  /**
   * Reused by updateDictionaryState; binds the same 23 values as the insert adapter plus the key
   * for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<LingoesDictEntity> __updateAdapterOfLingoesDictEntity;

  /**
   * A single statement reused across delete calls; each use must acquire it and then release it so
   * later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * One converter instance serves both directions, turning DictState into an Integer on write and
   * an Integer back into DictState on read, which keeps stored values and query arguments in the
   * same form.
   */
  private final DictStateTypeConverter __dictStateTypeConverter = new DictStateTypeConverter();

  /**
   * Only stores the database and creates the adapters and the shared statement, each supplying its
   * SQL text through createQuery; nothing is read or written here.
   */
  public LingoesDictDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLingoesDictEntity = new EntityInsertionAdapter<LingoesDictEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with a unique constraint on the new values is
        // removed and the new row written, so inserting an entity whose key already exists
        // overwrites it instead of failing. `update` is backquoted because UPDATE is an SQL
        // keyword. There are 23 columns and 23 placeholders; placeholder n receives the value
        // bound at index n below, so the two lists must stay in step.
        return "INSERT OR REPLACE INTO `lingoes_data` (`dictId`,`name`,`description`,`version`,`edition`,`fromLanguage`,`toLanguage`,`author`,`update`,`grade`,`totalWord`,`isOnline`,`sizeString`,`size`,`downloadLink1`,`downloadLink2`,`dropboxId`,`rarFileId`,`rarFileSize`,`localFileState`,`progress`,`isFromUser`,`dictOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LingoesDictEntity value) {
        // Each nullable string is checked first and bound with bindNull when absent, so a null
        // property is stored as SQL NULL rather than causing bindString to fail.
        if (value.getDictId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDictId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEdition());
        }
        if (value.getFromLanguage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromLanguage());
        }
        if (value.getToLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToLanguage());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthor());
        }
        if (value.getUpdate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdate());
        }
        // Numeric properties are bound through bindLong with no null branch, so the int values of
        // grade and totalWord are widened to long for SQLite.
        stmt.bindLong(10, value.getGrade());
        stmt.bindLong(11, value.getTotalWord());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; every reader in this
        // class turns any non-zero value back into true.
        final int _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getSizeString() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSizeString());
        }
        // size is bound as a long at index 14, matching the getLong used when rows are read back.
        stmt.bindLong(14, value.getSize());
        if (value.getDownloadLink1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDownloadLink1());
        }
        if (value.getDownloadLink2() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDownloadLink2());
        }
        // Index 17 takes getLdFileId, but the column at position 17 carries a different name; the
        // readers look that column up by its stored name and pass it to setLdFileId.
        if (value.getLdFileId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLdFileId());
        }
        if (value.getRarFileId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRarFileId());
        }
        stmt.bindLong(19, value.getRarFileSize());
        // The converter may return null for a state, in which case localFileState is stored as SQL
        // NULL; the readers check isNull before getInt so that NULL reaches the converter as null
        // again.
        final Integer _tmp_1 = __dictStateTypeConverter.dictStateToInt(value.getDictState());
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_1);
        }
        stmt.bindLong(21, value.getProgress());
        final int _tmp_2 = value.isFromUser() ? 1 : 0;
        stmt.bindLong(22, _tmp_2);
        // dictOrder fills the 23rd and last placeholder; the readers sort by this column in
        // ascending order.
        stmt.bindLong(23, value.getDictOrder());
      }
    };
    this.__updateAdapterOfLingoesDictEntity = new EntityDeletionOrUpdateAdapter<LingoesDictEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation undo the changes of this statement and raise an
        // exception, unlike the replacing insert. The SET list writes all 23 columns, dictId
        // included, and the 24th placeholder selects the row by its current dictId.
        return "UPDATE OR ABORT `lingoes_data` SET `dictId` = ?,`name` = ?,`description` = ?,`version` = ?,`edition` = ?,`fromLanguage` = ?,`toLanguage` = ?,`author` = ?,`update` = ?,`grade` = ?,`totalWord` = ?,`isOnline` = ?,`sizeString` = ?,`size` = ?,`downloadLink1` = ?,`downloadLink2` = ?,`dropboxId` = ?,`rarFileId` = ?,`rarFileSize` = ?,`localFileState` = ?,`progress` = ?,`isFromUser` = ?,`dictOrder` = ? WHERE `dictId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LingoesDictEntity value) {
        // Indices 1 to 23 are bound exactly as in the insert adapter; a change to one bind must be
        // made in both adapters or the columns will receive each other's values.
        if (value.getDictId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDictId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVersion());
        }
        if (value.getEdition() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEdition());
        }
        if (value.getFromLanguage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFromLanguage());
        }
        if (value.getToLanguage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToLanguage());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthor());
        }
        if (value.getUpdate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUpdate());
        }
        stmt.bindLong(10, value.getGrade());
        stmt.bindLong(11, value.getTotalWord());
        final int _tmp = value.isOnline() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.getSizeString() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSizeString());
        }
        stmt.bindLong(14, value.getSize());
        if (value.getDownloadLink1() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDownloadLink1());
        }
        if (value.getDownloadLink2() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getDownloadLink2());
        }
        if (value.getLdFileId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getLdFileId());
        }
        if (value.getRarFileId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRarFileId());
        }
        stmt.bindLong(19, value.getRarFileSize());
        final Integer _tmp_1 = __dictStateTypeConverter.dictStateToInt(value.getDictState());
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_1);
        }
        stmt.bindLong(21, value.getProgress());
        final int _tmp_2 = value.isFromUser() ? 1 : 0;
        stmt.bindLong(22, _tmp_2);
        stmt.bindLong(23, value.getDictOrder());
        // The entity's own dictId is bound again at 24 for the WHERE clause. When it is null the
        // clause reads `dictId` = NULL, which is never true in SQL, so no row changes and no error
        // is raised.
        if (value.getDictId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getDictId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One placeholder, bound at index 1 by delete; the same compiled statement is reused
        // across calls.
        final String _query = "DELETE FROM lingoes_data WHERE dictId=?";
        return _query;
      }
    };
  }

  /**
   * The only write that does not suspend: it blocks the calling thread and returns no row id. An
   * entity whose key is already stored replaces the existing row because of the OR REPLACE in the
   * adapter's SQL.
   */
  @Override
  public void insert(final LingoesDictEntity dict) {
    // assertNotSuspendingTransaction() runs before beginTransaction() and outside the try.
    // beginTransaction() is always matched by endTransaction() in the finally, and
    // setTransactionSuccessful() is reached only when the insert did not throw.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLingoesDictEntity.insert(dict);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Despite its name this writes every column of the entity, not just its state, onto the row
   * whose dictId matches the entity's dictId. A caller holding a stale copy of the entity
   * therefore overwrites any newer values in the other columns.
   */
  @Override
  public Object updateDictionaryState(final LingoesDictEntity dict,
      Continuation<? super Unit> continuation) {
    // Writes pass true as the second argument to CoroutinesRoom.execute and reads pass false; new
    // methods should keep that pairing. The callable returns Unit.INSTANCE, so a caller learns of
    // a failure only through an exception.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which is dropped here, so updating a dictId
          // that has no row completes quietly with nothing written.
          __updateAdapterOfLingoesDictEntity.handle(dict);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * The lambda's own continuation parameter shadows the outer one; the inner one must be passed to
   * the base method, because the outer continuation belongs to the caller and is handed to
   * withTransaction separately. If the base method throws, the transaction ends without being
   * marked successful, so none of its writes for the list remain.
   */
  @Override
  public Object insertOrUpdate(final List<LingoesDictEntity> dicts,
      Continuation<? super Unit> continuation) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        // The list logic lives in the base class's insertOrUpdate. This override only hands that
        // body and its continuation to RoomDatabaseKt.withTransaction along with __db. Naming
        // LingoesDictDao_Impl.super is what stops the call from re-entering this override and
        // recursing.
        return LingoesDictDao_Impl.super.insertOrUpdate(dicts, continuation);
      }
    }, continuation);
  }

  /**
   * Removes the row whose dictId equals the argument. A dictId with no matching row deletes
   * nothing and returns normally, since the affected row count is not checked.
   */
  @Override
  public Object delete(final String dictId, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is taken from __preparedStmtOfDelete before beginTransaction() and handed
        // back in the finally after endTransaction(), so it is returned whether or not the delete
        // throws. A null dictId binds NULL and deletes nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // SQLite placeholders are numbered from 1, so the single `?` of the delete statement is
        // index 1.
        int _argIndex = 1;
        if (dictId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dictId);
        }
        // setTransactionSuccessful() sits after the delete inside try, so it is reached only when
        // executeUpdateDelete does not throw. endTransaction() runs on every path.
        __db.beginTransaction();
        try {
          // The return value, the number of rows deleted, is discarded; with a unique dictId it is
          // 0 or 1.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns rows whose localFileState is greater than 0, sorted by dictOrder from smallest to
   * largest. With stored states 0, 1 and 2 the rows with 1 and 2 are returned; a row whose state
   * is NULL is left out, because NULL > 0 is not true in SQL.
   */
  @Override
  public Object installationDict(Continuation<? super List<LingoesDictEntity>> continuation) {
    final String _sql = "SELECT * from lingoes_data WHERE localFileState > 0 order by dictOrder asc";
    // The SQL has no placeholders, so the query is acquired with an argument count of 0; it is
    // acquired on the calling side and released inside the callable's finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<LingoesDictEntity>>() {
      @Override
      public List<LingoesDictEntity> call() {
        // Runs on whatever thread CoroutinesRoom.execute chooses; no cancellation signal is
        // passed, so the query runs to the end once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once before the loop and reused for every row.
          // getColumnIndexOrThrow fails fast when a column is missing, instead of returning an
          // entity with fields left unset.
          final int _cursorIndexOfDictId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfFromLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLanguage");
          final int _cursorIndexOfToLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "toLanguage");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
          final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
          final int _cursorIndexOfTotalWord = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWord");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfSizeString = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeString");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDownloadLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink1");
          final int _cursorIndexOfDownloadLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink2");
          // The LdFileId property is read from the column at insert position 17, whose name
          // differs from the property; renaming it means editing both write statements and all the
          // readers.
          final int _cursorIndexOfLdFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "dropboxId");
          final int _cursorIndexOfRarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileId");
          final int _cursorIndexOfRarFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileSize");
          final int _cursorIndexOfDictState = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileState");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfIsFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromUser");
          final int _cursorIndexOfDictOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "dictOrder");
          // getCount is used only to size the list up front; an empty result yields an empty list,
          // never null.
          final List<LingoesDictEntity> _result = new ArrayList<LingoesDictEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row in the ORDER BY
          // order and stops when it returns false.
          while(_cursor.moveToNext()) {
            final LingoesDictEntity _item;
            _item = new LingoesDictEntity();
            final String _tmpDictId;
            _tmpDictId = _cursor.getString(_cursorIndexOfDictId);
            _item.setDictId(_tmpDictId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpEdition;
            _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            _item.setEdition(_tmpEdition);
            final String _tmpFromLanguage;
            _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
            _item.setFromLanguage(_tmpFromLanguage);
            final String _tmpToLanguage;
            _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
            _item.setToLanguage(_tmpToLanguage);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpUpdate;
            _tmpUpdate = _cursor.getString(_cursorIndexOfUpdate);
            _item.setUpdate(_tmpUpdate);
            final int _tmpGrade;
            _tmpGrade = _cursor.getInt(_cursorIndexOfGrade);
            _item.setGrade(_tmpGrade);
            final int _tmpTotalWord;
            _tmpTotalWord = _cursor.getInt(_cursorIndexOfTotalWord);
            _item.setTotalWord(_tmpTotalWord);
            final boolean _tmpIsOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
            // Any non-zero stored value is read as true: 1 and 2 both give true, only 0 gives
            // false.
            _tmpIsOnline = _tmp != 0;
            _item.setOnline(_tmpIsOnline);
            final String _tmpSizeString;
            _tmpSizeString = _cursor.getString(_cursorIndexOfSizeString);
            _item.setSizeString(_tmpSizeString);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final String _tmpDownloadLink1;
            _tmpDownloadLink1 = _cursor.getString(_cursorIndexOfDownloadLink1);
            _item.setDownloadLink1(_tmpDownloadLink1);
            final String _tmpDownloadLink2;
            _tmpDownloadLink2 = _cursor.getString(_cursorIndexOfDownloadLink2);
            _item.setDownloadLink2(_tmpDownloadLink2);
            final String _tmpLdFileId;
            _tmpLdFileId = _cursor.getString(_cursorIndexOfLdFileId);
            _item.setLdFileId(_tmpLdFileId);
            final String _tmpRarFileId;
            _tmpRarFileId = _cursor.getString(_cursorIndexOfRarFileId);
            _item.setRarFileId(_tmpRarFileId);
            final long _tmpRarFileSize;
            _tmpRarFileSize = _cursor.getLong(_cursorIndexOfRarFileSize);
            _item.setRarFileSize(_tmpRarFileSize);
            final Integer _tmp_1;
            // The isNull check comes before getInt so that a NULL state reaches intToDictState as
            // null rather than as a number.
            if (_cursor.isNull(_cursorIndexOfDictState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDictState);
            }
            _item.setDictState(__dictStateTypeConverter.intToDictState(_tmp_1));
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final boolean _tmpIsFromUser;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromUser);
            _tmpIsFromUser = _tmp_2 != 0;
            _item.setFromUser(_tmpIsFromUser);
            final int _tmpDictOrder;
            _tmpDictOrder = _cursor.getInt(_cursorIndexOfDictOrder);
            _item.setDictOrder(_tmpDictOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // release() runs after the cursor is closed and on every exit, including an exception
          // while mapping a row.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryDictionary(final String dictId, Continuation<? super LingoesDictEntity> continuation) {
    // Looks up a single row by dictId; unlike the other readers it has no ORDER BY.
    final String _sql = "SELECT * from lingoes_data WHERE dictId=?";
    // The argument is bound on the calling side before execute, so the query is complete by the
    // time the callable runs; a null dictId binds NULL and matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dictId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dictId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<LingoesDictEntity>() {
      @Override
      public LingoesDictEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDictId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfFromLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLanguage");
          final int _cursorIndexOfToLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "toLanguage");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
          final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
          final int _cursorIndexOfTotalWord = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWord");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfSizeString = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeString");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDownloadLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink1");
          final int _cursorIndexOfDownloadLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink2");
          final int _cursorIndexOfLdFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "dropboxId");
          final int _cursorIndexOfRarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileId");
          final int _cursorIndexOfRarFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileSize");
          final int _cursorIndexOfDictState = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileState");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfIsFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromUser");
          final int _cursorIndexOfDictOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "dictOrder");
          final LingoesDictEntity _result;
          // Only the first row is mapped. No matching row makes the method return null, and any
          // further rows with the same dictId are ignored.
          if (_cursor.moveToFirst()) {
            _result = new LingoesDictEntity();
            final String _tmpDictId;
            _tmpDictId = _cursor.getString(_cursorIndexOfDictId);
            _result.setDictId(_tmpDictId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final String _tmpEdition;
            _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            _result.setEdition(_tmpEdition);
            final String _tmpFromLanguage;
            _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
            _result.setFromLanguage(_tmpFromLanguage);
            final String _tmpToLanguage;
            _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
            _result.setToLanguage(_tmpToLanguage);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _result.setAuthor(_tmpAuthor);
            final String _tmpUpdate;
            _tmpUpdate = _cursor.getString(_cursorIndexOfUpdate);
            _result.setUpdate(_tmpUpdate);
            final int _tmpGrade;
            _tmpGrade = _cursor.getInt(_cursorIndexOfGrade);
            _result.setGrade(_tmpGrade);
            final int _tmpTotalWord;
            _tmpTotalWord = _cursor.getInt(_cursorIndexOfTotalWord);
            _result.setTotalWord(_tmpTotalWord);
            final boolean _tmpIsOnline;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
            _tmpIsOnline = _tmp != 0;
            _result.setOnline(_tmpIsOnline);
            final String _tmpSizeString;
            _tmpSizeString = _cursor.getString(_cursorIndexOfSizeString);
            _result.setSizeString(_tmpSizeString);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            _result.setSize(_tmpSize);
            final String _tmpDownloadLink1;
            _tmpDownloadLink1 = _cursor.getString(_cursorIndexOfDownloadLink1);
            _result.setDownloadLink1(_tmpDownloadLink1);
            final String _tmpDownloadLink2;
            _tmpDownloadLink2 = _cursor.getString(_cursorIndexOfDownloadLink2);
            _result.setDownloadLink2(_tmpDownloadLink2);
            final String _tmpLdFileId;
            _tmpLdFileId = _cursor.getString(_cursorIndexOfLdFileId);
            _result.setLdFileId(_tmpLdFileId);
            final String _tmpRarFileId;
            _tmpRarFileId = _cursor.getString(_cursorIndexOfRarFileId);
            _result.setRarFileId(_tmpRarFileId);
            final long _tmpRarFileSize;
            _tmpRarFileSize = _cursor.getLong(_cursorIndexOfRarFileSize);
            _result.setRarFileSize(_tmpRarFileSize);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDictState)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDictState);
            }
            _result.setDictState(__dictStateTypeConverter.intToDictState(_tmp_1));
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final boolean _tmpIsFromUser;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsFromUser);
            _tmpIsFromUser = _tmp_2 != 0;
            _result.setFromUser(_tmpIsFromUser);
            final int _tmpDictOrder;
            _tmpDictOrder = _cursor.getInt(_cursorIndexOfDictOrder);
            _result.setDictOrder(_tmpDictOrder);
          } else {
            // A null result here is the normal outcome for an unknown dictId, so callers must
            // check for it.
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

  /**
   * Filters by equality on localFileState and sorts by dictOrder ascending. The state is converted
   * with the same converter used on write, so a stored state matches its own DictState. When the
   * converter returns null the clause becomes localFileState = NULL, which matches nothing, and
   * the result is an empty list.
   */
  @Override
  public Object queryDictionaries(final DictState dictState,
      Continuation<? super List<LingoesDictEntity>> continuation) {
    final String _sql = "SELECT * from lingoes_data WHERE localFileState=? order by dictOrder asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp = __dictStateTypeConverter.dictStateToInt(dictState);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<LingoesDictEntity>>() {
      @Override
      public List<LingoesDictEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDictId = CursorUtil.getColumnIndexOrThrow(_cursor, "dictId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEdition = CursorUtil.getColumnIndexOrThrow(_cursor, "edition");
          final int _cursorIndexOfFromLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "fromLanguage");
          final int _cursorIndexOfToLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "toLanguage");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
          final int _cursorIndexOfGrade = CursorUtil.getColumnIndexOrThrow(_cursor, "grade");
          final int _cursorIndexOfTotalWord = CursorUtil.getColumnIndexOrThrow(_cursor, "totalWord");
          final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "isOnline");
          final int _cursorIndexOfSizeString = CursorUtil.getColumnIndexOrThrow(_cursor, "sizeString");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfDownloadLink1 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink1");
          final int _cursorIndexOfDownloadLink2 = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink2");
          final int _cursorIndexOfLdFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "dropboxId");
          final int _cursorIndexOfRarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileId");
          final int _cursorIndexOfRarFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rarFileSize");
          final int _cursorIndexOfDictState = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileState");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfIsFromUser = CursorUtil.getColumnIndexOrThrow(_cursor, "isFromUser");
          final int _cursorIndexOfDictOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "dictOrder");
          // Sized from getCount as in installationDict; the mapping below is the same apart from
          // renamed temporaries.
          final List<LingoesDictEntity> _result = new ArrayList<LingoesDictEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LingoesDictEntity _item;
            _item = new LingoesDictEntity();
            final String _tmpDictId;
            _tmpDictId = _cursor.getString(_cursorIndexOfDictId);
            _item.setDictId(_tmpDictId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpVersion;
            _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
            _item.setVersion(_tmpVersion);
            final String _tmpEdition;
            _tmpEdition = _cursor.getString(_cursorIndexOfEdition);
            _item.setEdition(_tmpEdition);
            final String _tmpFromLanguage;
            _tmpFromLanguage = _cursor.getString(_cursorIndexOfFromLanguage);
            _item.setFromLanguage(_tmpFromLanguage);
            final String _tmpToLanguage;
            _tmpToLanguage = _cursor.getString(_cursorIndexOfToLanguage);
            _item.setToLanguage(_tmpToLanguage);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpUpdate;
            _tmpUpdate = _cursor.getString(_cursorIndexOfUpdate);
            _item.setUpdate(_tmpUpdate);
            final int _tmpGrade;
            _tmpGrade = _cursor.getInt(_cursorIndexOfGrade);
            _item.setGrade(_tmpGrade);
            final int _tmpTotalWord;
            _tmpTotalWord = _cursor.getInt(_cursorIndexOfTotalWord);
            _item.setTotalWord(_tmpTotalWord);
            final boolean _tmpIsOnline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsOnline);
            // Same rule as in the other readers: 0 is false, any other stored value is true.
            _tmpIsOnline = _tmp_1 != 0;
            _item.setOnline(_tmpIsOnline);
            final String _tmpSizeString;
            _tmpSizeString = _cursor.getString(_cursorIndexOfSizeString);
            _item.setSizeString(_tmpSizeString);
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final String _tmpDownloadLink1;
            _tmpDownloadLink1 = _cursor.getString(_cursorIndexOfDownloadLink1);
            _item.setDownloadLink1(_tmpDownloadLink1);
            final String _tmpDownloadLink2;
            _tmpDownloadLink2 = _cursor.getString(_cursorIndexOfDownloadLink2);
            _item.setDownloadLink2(_tmpDownloadLink2);
            final String _tmpLdFileId;
            _tmpLdFileId = _cursor.getString(_cursorIndexOfLdFileId);
            _item.setLdFileId(_tmpLdFileId);
            final String _tmpRarFileId;
            _tmpRarFileId = _cursor.getString(_cursorIndexOfRarFileId);
            _item.setRarFileId(_tmpRarFileId);
            final long _tmpRarFileSize;
            _tmpRarFileSize = _cursor.getLong(_cursorIndexOfRarFileSize);
            _item.setRarFileSize(_tmpRarFileSize);
            final Integer _tmp_2;
            // Checking isNull first keeps a NULL state as null for the converter, matching the
            // write path that binds NULL when the converter returns null.
            if (_cursor.isNull(_cursorIndexOfDictState)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDictState);
            }
            _item.setDictState(__dictStateTypeConverter.intToDictState(_tmp_2));
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final boolean _tmpIsFromUser;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsFromUser);
            _tmpIsFromUser = _tmp_3 != 0;
            _item.setFromUser(_tmpIsFromUser);
            final int _tmpDictOrder;
            _tmpDictOrder = _cursor.getInt(_cursorIndexOfDictOrder);
            _item.setDictOrder(_tmpDictOrder);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor is closed, whether mapping succeeds or throws, so the pooled
          // query can be reused.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * The query comes from the caller with its own SQL and arguments. This method closes the cursor
   * but does nothing else with the query, unlike the fixed-SQL readers, which also call release()
   * on their own statement. The result is an empty list, never null, when nothing matches.
   */
  @Override
  public Object searchDictionaries(final SupportSQLiteQuery query,
      Continuation<? super List<LingoesDictEntity>> continuation) {
    // false marks this as a read, like the other queries.
    return CoroutinesRoom.execute(__db, false, new Callable<List<LingoesDictEntity>>() {
      @Override
      public List<LingoesDictEntity> call() {
        // The caller's query is run unchanged, so its SQL decides which columns and rows come back
        // and in what order.
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<LingoesDictEntity> _result = new ArrayList<LingoesDictEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LingoesDictEntity _item;
            // The lenient converter is used because a caller's query may select any subset of
            // columns; one new entity is built per row.
            _item = __entityCursorConverter_comLucDictLingoesDataEntitiesLingoesDictEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, continuation);
  }

  /**
   * Builds one entity from the cursor's current row, setting only the properties whose columns
   * exist. getColumnIndex returns -1 for a missing column, so a query selecting just dictId and
   * name yields entities with those two set and every other field left at the value
   * LingoesDictEntity starts with. Column lookups are repeated for each row, because this is
   * called once per row.
   */
  private LingoesDictEntity __entityCursorConverter_comLucDictLingoesDataEntitiesLingoesDictEntity(
      Cursor cursor) {
    // Names here must match the stored column names, not the property names; the LdFileId lookup
    // is the one case where the two differ.
    final int cursorIndexOfDictId = cursor.getColumnIndex("dictId");
    final int cursorIndexOfName = cursor.getColumnIndex("name");
    final int cursorIndexOfDescription = cursor.getColumnIndex("description");
    final int cursorIndexOfVersion = cursor.getColumnIndex("version");
    final int cursorIndexOfEdition = cursor.getColumnIndex("edition");
    final int cursorIndexOfFromLanguage = cursor.getColumnIndex("fromLanguage");
    final int cursorIndexOfToLanguage = cursor.getColumnIndex("toLanguage");
    final int cursorIndexOfAuthor = cursor.getColumnIndex("author");
    final int cursorIndexOfUpdate = cursor.getColumnIndex("update");
    final int cursorIndexOfGrade = cursor.getColumnIndex("grade");
    final int cursorIndexOfTotalWord = cursor.getColumnIndex("totalWord");
    final int cursorIndexOfIsOnline = cursor.getColumnIndex("isOnline");
    final int cursorIndexOfSizeString = cursor.getColumnIndex("sizeString");
    final int cursorIndexOfSize = cursor.getColumnIndex("size");
    final int cursorIndexOfDownloadLink1 = cursor.getColumnIndex("downloadLink1");
    final int cursorIndexOfDownloadLink2 = cursor.getColumnIndex("downloadLink2");
    final int cursorIndexOfLdFileId = cursor.getColumnIndex("dropboxId");
    final int cursorIndexOfRarFileId = cursor.getColumnIndex("rarFileId");
    final int cursorIndexOfRarFileSize = cursor.getColumnIndex("rarFileSize");
    final int cursorIndexOfDictState = cursor.getColumnIndex("localFileState");
    final int cursorIndexOfProgress = cursor.getColumnIndex("progress");
    final int cursorIndexOfIsFromUser = cursor.getColumnIndex("isFromUser");
    final int cursorIndexOfDictOrder = cursor.getColumnIndex("dictOrder");
    final LingoesDictEntity _result;
    _result = new LingoesDictEntity();
    // Each block runs only when its column was found; the cursor must already be on a row, which
    // the caller's moveToNext loop ensures.
    if (cursorIndexOfDictId != -1) {
      final String _tmpDictId;
      _tmpDictId = cursor.getString(cursorIndexOfDictId);
      _result.setDictId(_tmpDictId);
    }
    if (cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(cursorIndexOfName);
      _result.setName(_tmpName);
    }
    if (cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      _tmpDescription = cursor.getString(cursorIndexOfDescription);
      _result.setDescription(_tmpDescription);
    }
    if (cursorIndexOfVersion != -1) {
      final String _tmpVersion;
      _tmpVersion = cursor.getString(cursorIndexOfVersion);
      _result.setVersion(_tmpVersion);
    }
    if (cursorIndexOfEdition != -1) {
      final String _tmpEdition;
      _tmpEdition = cursor.getString(cursorIndexOfEdition);
      _result.setEdition(_tmpEdition);
    }
    if (cursorIndexOfFromLanguage != -1) {
      final String _tmpFromLanguage;
      _tmpFromLanguage = cursor.getString(cursorIndexOfFromLanguage);
      _result.setFromLanguage(_tmpFromLanguage);
    }
    if (cursorIndexOfToLanguage != -1) {
      final String _tmpToLanguage;
      _tmpToLanguage = cursor.getString(cursorIndexOfToLanguage);
      _result.setToLanguage(_tmpToLanguage);
    }
    if (cursorIndexOfAuthor != -1) {
      final String _tmpAuthor;
      _tmpAuthor = cursor.getString(cursorIndexOfAuthor);
      _result.setAuthor(_tmpAuthor);
    }
    if (cursorIndexOfUpdate != -1) {
      final String _tmpUpdate;
      _tmpUpdate = cursor.getString(cursorIndexOfUpdate);
      _result.setUpdate(_tmpUpdate);
    }
    if (cursorIndexOfGrade != -1) {
      final int _tmpGrade;
      _tmpGrade = cursor.getInt(cursorIndexOfGrade);
      _result.setGrade(_tmpGrade);
    }
    if (cursorIndexOfTotalWord != -1) {
      final int _tmpTotalWord;
      _tmpTotalWord = cursor.getInt(cursorIndexOfTotalWord);
      _result.setTotalWord(_tmpTotalWord);
    }
    if (cursorIndexOfIsOnline != -1) {
      final boolean _tmpIsOnline;
      final int _tmp;
      _tmp = cursor.getInt(cursorIndexOfIsOnline);
      // Non-zero means true, as in the fixed readers.
      _tmpIsOnline = _tmp != 0;
      _result.setOnline(_tmpIsOnline);
    }
    if (cursorIndexOfSizeString != -1) {
      final String _tmpSizeString;
      _tmpSizeString = cursor.getString(cursorIndexOfSizeString);
      _result.setSizeString(_tmpSizeString);
    }
    if (cursorIndexOfSize != -1) {
      final long _tmpSize;
      _tmpSize = cursor.getLong(cursorIndexOfSize);
      _result.setSize(_tmpSize);
    }
    if (cursorIndexOfDownloadLink1 != -1) {
      final String _tmpDownloadLink1;
      _tmpDownloadLink1 = cursor.getString(cursorIndexOfDownloadLink1);
      _result.setDownloadLink1(_tmpDownloadLink1);
    }
    if (cursorIndexOfDownloadLink2 != -1) {
      final String _tmpDownloadLink2;
      _tmpDownloadLink2 = cursor.getString(cursorIndexOfDownloadLink2);
      _result.setDownloadLink2(_tmpDownloadLink2);
    }
    if (cursorIndexOfLdFileId != -1) {
      final String _tmpLdFileId;
      _tmpLdFileId = cursor.getString(cursorIndexOfLdFileId);
      _result.setLdFileId(_tmpLdFileId);
    }
    if (cursorIndexOfRarFileId != -1) {
      final String _tmpRarFileId;
      _tmpRarFileId = cursor.getString(cursorIndexOfRarFileId);
      _result.setRarFileId(_tmpRarFileId);
    }
    if (cursorIndexOfRarFileSize != -1) {
      final long _tmpRarFileSize;
      _tmpRarFileSize = cursor.getLong(cursorIndexOfRarFileSize);
      _result.setRarFileSize(_tmpRarFileSize);
    }
    if (cursorIndexOfDictState != -1) {
      // The same null rule as the fixed readers, written as one conditional: NULL becomes a null
      // Integer before conversion.
      final Integer _tmpTmp = cursor.isNull(cursorIndexOfDictState) ? null : cursor.getInt(cursorIndexOfDictState);
      _result.setDictState(__dictStateTypeConverter.intToDictState(_tmpTmp));
    }
    if (cursorIndexOfProgress != -1) {
      final int _tmpProgress;
      _tmpProgress = cursor.getInt(cursorIndexOfProgress);
      _result.setProgress(_tmpProgress);
    }
    if (cursorIndexOfIsFromUser != -1) {
      final boolean _tmpIsFromUser;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(cursorIndexOfIsFromUser);
      _tmpIsFromUser = _tmp_1 != 0;
      _result.setFromUser(_tmpIsFromUser);
    }
    if (cursorIndexOfDictOrder != -1) {
      final int _tmpDictOrder;
      _tmpDictOrder = cursor.getInt(cursorIndexOfDictOrder);
      _result.setDictOrder(_tmpDictOrder);
    }
    // Always returns a new entity, never null, even when none of the known columns are present in
    // the cursor.
    return _result;
  }
}
