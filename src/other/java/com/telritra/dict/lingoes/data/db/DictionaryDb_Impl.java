/*
 * Creates, checks and opens the SQLite database behind DictionaryDb, which holds one table,
 * dictionary, mapping a word to an optional BLOB definition. createOpenHelper wraps a delegate in
 * a RoomOpenHelper and gives it to the configured helper factory as that helper's callback. The
 * delegate builds or drops the table and compares the live schema with the expected one. On open
 * it records the handle, starts change tracking and then notifies registered callbacks. wordDao
 * lazily builds one DAO bound to this database.
 */
package com.telritra.dict.lingoes.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;

import com.telritra.dict.lingoes.data.dao.WordDao;
import com.telritra.dict.lingoes.data.dao.WordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DictionaryDb_Impl extends DictionaryDb {
  /**
   * Set only by wordDao, inside its lock; volatile so a thread that reads it as non-null without
   * the lock also sees a fully built DAO.
   */
  private volatile WordDao _wordDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // 2 is the schema version given to the delegate. The first hash passed after the delegate must
    // equal the one inserted into room_master_table below, so the version and both hash copies
    // change together.
    final androidx.room.RoomOpenHelper _openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // word is NOT NULL and forms the whole primary key, so a second row with the same word
        // conflicts; definition may be NULL. The Column entries in onValidateSchema must describe
        // exactly this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dictionary` (`word` TEXT NOT NULL, `definition` BLOB, PRIMARY KEY(`word`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 with INSERT OR REPLACE means running creation again overwrites the
        // stored hash instead of adding another row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b20a639e0c18b055e04c26fdcf100bad')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Used when existing data is thrown away rather than migrated; callbacks are told only
        // after the table is already gone.
        _db.execSQL("DROP TABLE IF EXISTS `dictionary`");
        if (DictionaryDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DictionaryDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DictionaryDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (DictionaryDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DictionaryDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DictionaryDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle and the invalidation tracker are set up before user callbacks run, so a
        // callback can already query and observe the database.
        DictionaryDb_Impl.this.mDatabase = _db;
        DictionaryDb_Impl.this.internalInitInvalidationTracker(_db);
        if (DictionaryDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DictionaryDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DictionaryDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(
          androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDictionary = new HashMap<String, TableInfo.Column>(2);
        // Arguments are name, type, NOT NULL flag, position in the primary key (0 means not a key
        // column), default and origin. So word is key column 1, and definition is a nullable BLOB
        // outside the key.
        _columnsDictionary.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDictionary.put("definition", new TableInfo.Column("definition", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDictionary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDictionary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDictionary = new TableInfo("dictionary", _columnsDictionary, _foreignKeysDictionary, _indicesDictionary);
        final TableInfo _existingDictionary = TableInfo.read(_db, "dictionary");
        // Any difference in a column's type, nullability or key position yields a failed result.
        // Its message prints the expected and the found table side by side.
        if (! _infoDictionary.equals(_existingDictionary)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "dictionary(com.telritra.dict.lingoes.data.entities.WordEntity).\n"
                  + " Expected:\n" + _infoDictionary + "\n"
                  + " Found:\n" + _existingDictionary);
        }
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "b20a639e0c18b055e04c26fdcf100bad", "f2630127b64242d1b0f849b5e85279a0");
    // A null configuration name gives an in-memory database; otherwise the named file is opened.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dictionary");
  }

  @Override
  public WordDao wordDao() {
    // No lock is taken once the DAO exists; the repeated null check inside the lock stops two
    // racing first callers from each building one.
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDao_Impl(this);
        }
        return _wordDao;
      }
    }
  }
}
