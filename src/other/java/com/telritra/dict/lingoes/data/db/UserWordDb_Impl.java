/*
 * Sets up the SQLite store for two word lists, favourite and recent words, and hands out the data
 * access object for them. createOpenHelper wraps a RoomOpenHelper delegate that creates, drops,
 * checks and opens the schema, and the helper built from config calls that delegate when the
 * database is created, opened or migrated. On open, the delegate records the database and starts
 * the invalidation tracker, which createInvalidationTracker sets up to watch both tables.
 * userWordDao builds one access object bound to this database and reuses it.
 */
package com.telritra.dict.lingoes.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telritra.dict.lingoes.data.dao.UserWordDao;
import com.telritra.dict.lingoes.data.dao.UserWordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class UserWordDb_Impl extends UserWordDb {
  /**
   * Volatile so a thread that reads a non-null value without the lock in userWordDao also sees a
   * fully built object.
   */
  private volatile UserWordDao userWordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version is 2. The first hash passed after this delegate must equal the one written
    // into room_master_table, or opening the database fails the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Both tables share one layout keyed on word, so each word appears at most once per table
        // and a second row with the same word conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_words` (`word` TEXT NOT NULL, `lookupDate` TEXT, `fromLanguage` TEXT, PRIMARY KEY(`word`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_words` (`word` TEXT NOT NULL, `lookupDate` TEXT, `fromLanguage` TEXT, PRIMARY KEY(`word`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row id is fixed at 42 and INSERT OR REPLACE overwrites it, so the table keeps a
        // single identity row however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c042ad75e4ef75abfc2d8f582f5acc96')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; room_master_table stays and is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `favourite_words`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_words`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the tracker is initialised, because the tracker works through this
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step, so triggers are removed before tables change.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavouriteWords = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, type, not-null, primary key position and default, so word is not
        // null and the first key column while the other two columns are nullable with no default.
        _columnsFavouriteWords.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, 1));
        _columnsFavouriteWords.put("lookupDate", new TableInfo.Column("lookupDate", "TEXT", false, 0, null, 1));
        _columnsFavouriteWords.put("fromLanguage", new TableInfo.Column("fromLanguage", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteWords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteWords = new TableInfo("favourite_words", _columnsFavouriteWords, _foreignKeysFavouriteWords, _indicesFavouriteWords);
        final TableInfo _existingFavouriteWords = TableInfo.read(_db, "favourite_words");
        // A mismatch returns at once with the expected and found layouts, so recent_words is not
        // checked when favourite_words already fails.
        if (! _infoFavouriteWords.equals(_existingFavouriteWords)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_words(com.telritra.dict.lingoes.data.entities.FavouriteWord).\n"
                  + " Expected:\n" + _infoFavouriteWords + "\n"
                  + " Found:\n" + _existingFavouriteWords);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentWords = new HashMap<String, TableInfo.Column>(3);
        _columnsRecentWords.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, 1));
        _columnsRecentWords.put("lookupDate", new TableInfo.Column("lookupDate", "TEXT", false, 0, null, 1));
        _columnsRecentWords.put("fromLanguage", new TableInfo.Column("fromLanguage", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentWords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentWords = new TableInfo("recent_words", _columnsRecentWords, _foreignKeysRecentWords, _indicesRecentWords);
        final TableInfo _existingRecentWords = TableInfo.read(_db, "recent_words");
        if (! _infoRecentWords.equals(_existingRecentWords)) {
          return new RoomOpenHelper.ValidationResult(false, "recent_words(com.telritra.dict.lingoes.data.entities.RecentWord).\n"
                  + " Expected:\n" + _infoRecentWords + "\n"
                  + " Found:\n" + _existingRecentWords);
        }
        // Reached only when both tables match column for column, with no foreign keys or indices
        // on either side.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c042ad75e4ef75abfc2d8f582f5acc96", "c501d67f9d2c08af7e75a13ac3522013");
    // The file name comes from config, and the opening itself is left to the factory that config
    // supplies.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    return config.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean there are no full-text shadow tables and no views whose changes map back to
    // base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two table names are watched, so changes to room_master_table never trigger
    // invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourite_words","recent_words");
  }

  @Override
  public UserWordDao userWordDao() {
    // The first check skips the lock once the object exists, and the second check inside the lock
    // keeps two racing threads from each building one.
    if (userWordDao != null) {
      return userWordDao;
    } else {
      synchronized(this) {
        if(userWordDao == null) {
          userWordDao = new UserWordDao_Impl(this);
        }
        return userWordDao;
      }
    }
  }
}
