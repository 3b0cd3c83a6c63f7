/*
 * Creates, checks and opens the SQLite database behind LingoesCommonDatabase at schema version 1,
 * holding a single voice_package table keyed by an integer id. createOpenHelper gives the
 * configured factory a RoomOpenHelper built from a delegate and two hash strings. The delegate
 * creates or drops the table and validates the live schema; on open it stores the handle, starts
 * change tracking and then runs registered callbacks. createInvalidationTracker makes
 * voice_package the only observable table, and getVoicePackageDao lazily builds one DAO tied to
 * this database.
 */
package com.telritra.dict.lingoes.data.db;

import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;

import com.telritra.dict.lingoes.data.dao.VoicePackageDao;
import com.telritra.dict.lingoes.data.dao.VoicePackageDao_LingoesCommonDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LingoesCommonDatabase_Impl extends LingoesCommonDatabase {
  /**
   * Written only inside the synchronized block of getVoicePackageDao; volatile makes the unlocked
   * read there see a completed object.
   */
  private volatile VoicePackageDao _voicePackageDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The hash that createAllTables writes into room_master_table is the first string passed after
    // this delegate. RoomOpenHelper checks the stored value against it when it opens an existing
    // file.
    final androidx.room.RoomOpenHelper _openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Every column except folder is NOT NULL, and id alone is the primary key; these flags
        // must agree with the Column entries in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voice_package` (`id` INTEGER NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `numOfWord` INTEGER NOT NULL, `size` INTEGER NOT NULL, `downloadUrl` TEXT NOT NULL, `folder` TEXT, `downloadId` INTEGER NOT NULL, `downloadProgress` INTEGER NOT NULL, `state` INTEGER NOT NULL, `selectedOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is fixed and INSERT OR REPLACE overwrites it, so this statement replaces the
        // hash row rather than adding a second one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cc0928486eb4f214911ef84df1cab0b1')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops the only table, then tells each registered callback about the destructive step; no
        // rows from the old file survive.
        _db.execSQL("DROP TABLE IF EXISTS `voice_package`");
        if (LingoesCommonDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesCommonDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesCommonDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs after createAllTables for a newly made file; it does no schema work itself and only
        // forwards to the callbacks.
        if (LingoesCommonDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesCommonDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesCommonDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker initialised first, so callbacks notified afterwards
        // find the database ready to query and observe.
        LingoesCommonDatabase_Impl.this.mDatabase = _db;
        LingoesCommonDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (LingoesCommonDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LingoesCommonDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LingoesCommonDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers from the database before any migration step runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(
          androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVoicePackage = new HashMap<String, TableInfo.Column>(12);
        // id is INTEGER, NOT NULL and at key position 1; every other column has key position 0,
        // meaning it is outside the primary key.
        _columnsVoicePackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("numOfWord", new TableInfo.Column("numOfWord", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // folder is the single nullable column, matching its declaration without NOT NULL in
        // createAllTables.
        _columnsVoicePackage.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoicePackage.put("selectedOrder", new TableInfo.Column("selectedOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoicePackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoicePackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoicePackage = new TableInfo("voice_package", _columnsVoicePackage, _foreignKeysVoicePackage, _indicesVoicePackage);
        final TableInfo _existingVoicePackage = TableInfo.read(_db, "voice_package");
        // A difference from the live table makes validation fail. The message names the entity
        // class and prints both table descriptions.
        if (! _infoVoicePackage.equals(_existingVoicePackage)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "voice_package(com.telritra.dict.lingoes.data.entities.VoicePackageEntity).\n"
                  + " Expected:\n" + _infoVoicePackage + "\n"
                  + " Found:\n" + _existingVoicePackage);
        }
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "cc0928486eb4f214911ef84df1cab0b1", "43233afe8456299bc6a2c0bef4d4e44c");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // RoomOpenHelper is the callback of whatever helper the factory creates, so creation, upgrade,
    // validation and open all pass through the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can watch only voice_package; the maps are empty because this database declares no
    // FTS shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voice_package");
  }

  @Override
  public VoicePackageDao getVoicePackageDao() {
    // Locking is skipped once the DAO exists; the second check under the lock keeps concurrent
    // first calls from building two instances.
    if (_voicePackageDao != null) {
      return _voicePackageDao;
    } else {
      synchronized(this) {
        if(_voicePackageDao == null) {
          _voicePackageDao = new VoicePackageDao_LingoesCommonDatabase_Impl(this);
        }
        return _voicePackageDao;
      }
    }
  }
}
