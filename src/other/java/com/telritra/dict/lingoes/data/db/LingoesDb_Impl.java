/*
 * Creates, checks and opens the SQLite database behind LingoesDb at schema version 2. It holds
 * three tables with no foreign keys between them: voice_package, lingoes_data keyed by a text
 * dictId, and word_of_day keyed by the word. createOpenHelper gives the configured factory a
 * RoomOpenHelper wrapping a delegate that creates or drops all three tables and validates them one
 * after another against the live file. On open the delegate stores the handle, starts change
 * tracking for all three tables and then runs registered callbacks. Three getters each lazily
 * build one DAO per database object, and all of them lock on the same monitor.
 */
package com.telritra.dict.lingoes.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;

import com.telritra.dict.lingoes.data.dao.LingoesDictDao;
import com.telritra.dict.lingoes.data.dao.LingoesDictDao_Impl;
import com.telritra.dict.lingoes.data.dao.VoicePackageDao;
import com.telritra.dict.lingoes.data.dao.VoicePackageDao_LingoesDb_Impl;
import com.telritra.dict.lingoes.data.dao.WordOfDayDao;
import com.telritra.dict.lingoes.data.dao.WordOfDayDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LingoesDb_Impl extends LingoesDb {
  /**
   * Each DAO field is assigned only under the lock in its getter; volatile lets the unlocked
   * fast-path read see a finished object.
   */
  private volatile VoicePackageDao _voicePackageDao;

  private volatile LingoesDictDao _lingoesDictDao;

  private volatile WordOfDayDao _wordOfDayDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Schema version 2. The first hash after this delegate must equal the one createAllTables
    // stores, because RoomOpenHelper compares the stored value with it when opening an existing
    // file.
    final androidx.room.RoomOpenHelper _openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Same voice_package definition as in LingoesCommonDatabase, with only folder nullable.
        // Here it is checked against this database's own schema and served by a DAO class specific
        // to this database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice_package` (`id` INTEGER NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `numOfWord` INTEGER NOT NULL, `size` INTEGER NOT NULL, `downloadUrl` TEXT NOT NULL, `folder` TEXT, `downloadId` INTEGER NOT NULL, `downloadProgress` INTEGER NOT NULL, `state` INTEGER NOT NULL, `selectedOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Only dictId and the INTEGER columns are NOT NULL; every other TEXT column may be NULL.
        // update is backquoted because UPDATE is an SQL keyword, and any hand-written query that
        // uses the column needs the same quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lingoes_data` (`dictId` TEXT NOT NULL, `name` TEXT, `description` TEXT, `version` TEXT, `edition` TEXT, `fromLanguage` TEXT, `toLanguage` TEXT, `author` TEXT, `update` TEXT, `grade` INTEGER NOT NULL, `totalWord` INTEGER NOT NULL, `isOnline` INTEGER NOT NULL, `sizeString` TEXT, `size` INTEGER NOT NULL, `downloadLink1` TEXT, `downloadLink2` TEXT, `dropboxId` TEXT, `rarFileId` TEXT, `rarFileSize` INTEGER NOT NULL, `localFileState` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `isFromUser` INTEGER NOT NULL, `dictOrder` INTEGER NOT NULL, PRIMARY KEY(`dictId`))");
        // word is the key, and meaning, pronounce and examples are NOT NULL. podCastDuration is a
        // nullable INTEGER, so a missing duration is stored as NULL rather than as a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_of_day` (`podCastDuration` INTEGER, `word` TEXT NOT NULL, `meaning` TEXT NOT NULL, `pronounce` TEXT NOT NULL, `pronounceUrl` TEXT, `origin` TEXT, `examples` TEXT NOT NULL, `podCastUrl` TEXT, `dateString` TEXT, PRIMARY KEY(`word`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // One fixed row carries the hash for the whole three-table schema. A change to any table
        // therefore needs a new hash both here and in the constructor call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '57918760619307739e3f962a9ccb3043')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // All three tables are dropped before callbacks are told, so a destructive migration loses
        // every table's rows, not just those of the table whose schema changed.
        _db.execSQL("DROP TABLE IF EXISTS `voice_package`");
        _db.execSQL("DROP TABLE IF EXISTS `lingoes_data`");
        _db.execSQL("DROP TABLE IF EXISTS `word_of_day`");
        if (LingoesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs for a newly made file after createAllTables; it forwards to callbacks and creates
        // nothing itself.
        if (LingoesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle and the tracker are ready before callbacks run, so a callback can already
        // query or observe any of the three tables.
        LingoesDb_Impl.this.mDatabase = _db;
        LingoesDb_Impl.this.internalInitInvalidationTracker(_db);
        if (LingoesDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before migration steps run.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(
          androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // A capacity of 12 matches the number of voice_package columns put next; id is the only
        // key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsVoicePackage = new HashMap<String, TableInfo.Column>(12);
        _columnsVoicePackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("numOfWord", new TableInfo.Column("numOfWord", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("selectedOrder", new TableInfo.Column("selectedOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoicePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoicePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoicePackage = new TableInfo("voice_package", _columnsVoicePackage, _foreignKeysVoicePackage, _indicesVoicePackage);
        final TableInfo _existingVoicePackage = TableInfo.read(_db, "voice_package");
        // A mismatch here returns at once, so lingoes_data and word_of_day are not checked and the
        // message reports only voice_package.
        if (! _infoVoicePackage.equals(_existingVoicePackage)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "voice_package(com.telritra.dict.lingoes.data.entities.VoicePackageEntity).\n"
                  + " Expected:\n" + _infoVoicePackage + "\n"
                  + " Found:\n" + _existingVoicePackage);
        }
        final HashMap<String, TableInfo.Column> _columnsLingoesData = new HashMap<String, TableInfo.Column>(23);
        // dictId is at key position 1 and NOT NULL; every other column uses 0, meaning it is not
        // part of the key.
        _columnsLingoesData.put("dictId", new TableInfo.Column("dictId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("edition", new TableInfo.Column("edition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("fromLanguage", new TableInfo.Column("fromLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("toLanguage", new TableInfo.Column("toLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key is the plain name update; backquotes belong only to SQL text, not to this
        // description.
        _columnsLingoesData.put("update", new TableInfo.Column("update", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Every INTEGER column of lingoes_data has the NOT NULL flag true, while every TEXT column
        // except dictId is nullable; a flag that disagrees with the live table fails validation.
        _columnsLingoesData.put("grade", new TableInfo.Column("grade", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("totalWord", new TableInfo.Column("totalWord", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("sizeString", new TableInfo.Column("sizeString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("downloadLink1", new TableInfo.Column("downloadLink1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("downloadLink2", new TableInfo.Column("downloadLink2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("dropboxId", new TableInfo.Column("dropboxId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("rarFileId", new TableInfo.Column("rarFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("rarFileSize", new TableInfo.Column("rarFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("localFileState", new TableInfo.Column("localFileState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("isFromUser", new TableInfo.Column("isFromUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLingoesData.put("dictOrder", new TableInfo.Column("dictOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLingoesData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLingoesData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLingoesData = new TableInfo("lingoes_data", _columnsLingoesData, _foreignKeysLingoesData, _indicesLingoesData);
        final TableInfo _existingLingoesData = TableInfo.read(_db, "lingoes_data");
        // Reached only when voice_package matched; a failure names LingoesDictEntity and prints
        // the expected and found lingoes_data descriptions.
        if (! _infoLingoesData.equals(_existingLingoesData)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "lingoes_data(com.telritra.dict.lingoes.data.entities.LingoesDictEntity).\n"
                  + " Expected:\n" + _infoLingoesData + "\n"
                  + " Found:\n" + _existingLingoesData);
        }
        final HashMap<String, TableInfo.Column> _columnsWordOfDay = new HashMap<String, TableInfo.Column>(9);
        // podCastDuration is the one nullable INTEGER here; pronounceUrl, origin, podCastUrl and
        // dateString are the nullable TEXT columns.
        _columnsWordOfDay.put("podCastDuration", new TableInfo.Column("podCastDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // word is at key position 1, the same column that the CREATE TABLE statement names in
        // PRIMARY KEY.
        _columnsWordOfDay.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("meaning", new TableInfo.Column("meaning", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("pronounce", new TableInfo.Column("pronounce", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("pronounceUrl", new TableInfo.Column("pronounceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("examples", new TableInfo.Column("examples", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("podCastUrl", new TableInfo.Column("podCastUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordOfDay.put("dateString", new TableInfo.Column("dateString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordOfDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordOfDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordOfDay = new TableInfo("word_of_day", _columnsWordOfDay, _foreignKeysWordOfDay, _indicesWordOfDay);
        final TableInfo _existingWordOfDay = TableInfo.read(_db, "word_of_day");
        // This is the last of the three checks; passing it means every table matched, and the
        // success result below is returned.
        if (! _infoWordOfDay.equals(_existingWordOfDay)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "word_of_day(com.telritra.dict.lingoes.data.entities.WordOfDay).\n"
                  + " Expected:\n" + _infoWordOfDay + "\n"
                  + " Found:\n" + _existingWordOfDay);
        }
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "57918760619307739e3f962a9ccb3043", "b6f86d06654deaf713e414b4150db1e7");
    // A null configuration name gives an in-memory database.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory chooses the concrete helper; with RoomOpenHelper as its callback, every create,
    // upgrade and open passes through the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Each listed table name can be observed; the shadow and view maps are empty because no FTS
    // tables or views are declared.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voice_package","lingoes_data","word_of_day");
  }

  @Override
  public VoicePackageDao getVoicePackageDao() {
    // This is the fast path without locking. All three getters synchronise on this, so building
    // one DAO briefly blocks first calls to the others.
    if (_voicePackageDao != null) {
      return _voicePackageDao;
    } else {
      synchronized(this) {
        if(_voicePackageDao == null) {
          _voicePackageDao = new VoicePackageDao_LingoesDb_Impl(this);
        }
        return _voicePackageDao;
      }
    }
  }

  @Override
  public LingoesDictDao getLingoesDictDao() {
    if (_lingoesDictDao != null) {
      return _lingoesDictDao;
    } else {
      synchronized(this) {
        if(_lingoesDictDao == null) {
          // Built at most once through this getter and reused by every later call.
          _lingoesDictDao = new LingoesDictDao_Impl(this);
        }
        return _lingoesDictDao;
      }
    }
  }

  @Override
  public WordOfDayDao getWordOfDayDao() {
    if (_wordOfDayDao != null) {
      return _wordOfDayDao;
    } else {
      synchronized(this) {
        if(_wordOfDayDao == null) {
          // Same double-checked pattern: the inner null check stops a thread that waited on the
          // lock from replacing a DAO that has already been built.
          _wordOfDayDao = new WordOfDayDao_Impl(this);
        }
        return _wordOfDayDao;
      }
    }
  }
}
