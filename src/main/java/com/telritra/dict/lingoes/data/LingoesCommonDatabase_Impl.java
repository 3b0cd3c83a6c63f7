/*
 * Room's implementation of the database, with a single voice_package table at schema version 1.
 * createOpenHelper builds the delegate that creates, drops and validates the schema and hands it
 * to the configured SQLite open helper factory. On open, the database is stored and the
 * invalidation tracker is started before any registered callbacks run. The invalidation tracker
 * watches voice_package, and clearAllTables empties it and then compacts the file.
 */
package com.telritra.dict.lingoes.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telritra.dict.lingoes.data.dao.VoicePackageDao;
import com.telritra.dict.lingoes.data.dao.VoicePackageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LingoesCommonDatabase_Impl extends LingoesCommonDatabase {
    private volatile VoicePackageDao _voicePackageDao;

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `voice_package`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint flushes the committed delete into the main file so that VACUUM
            // can shrink it. VACUUM cannot run inside a transaction, so if this call is nested
            // inside an outer transaction, only the delete takes place.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only voice_package is observed; no shadow tables or views take part.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"voice_package"});
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
        // The 1 passed to Delegate is the schema version that migrations are checked against.
        RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // This column list must stay in step with the expected TableInfo in
                // validateMigration, or opening after a migration throws.
                db.execSQL("CREATE TABLE IF NOT EXISTS `voice_package` (`id` INTEGER NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `region` TEXT NOT NULL, `numOfWord` INTEGER NOT NULL, `size` INTEGER NOT NULL, `downloadUrl` TEXT NOT NULL, `folder` TEXT, `downloadId` INTEGER NOT NULL, `downloadProgress` INTEGER NOT NULL, `state` INTEGER NOT NULL, `selectedOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored identity hash is compared with the one passed to RoomOpenHelper
                // below, which lets Room detect a schema that does not match this code.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cc0928486eb4f214911ef84df1cab0b1\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `voice_package`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase must be set before the tracker is initialised and before user onOpen
                // callbacks, which may already query through it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // FTS sync triggers are removed before migration steps run.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // In each Column, the boolean is NOT NULL and the last int is the primary-key
                // position: 1 for id and 0 for the rest. folder is the only nullable column.
                HashMap<String, TableInfo.Column> _columnsVoicePackage = new HashMap<>(12);
                _columnsVoicePackage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVoicePackage.put("language", new TableInfo.Column("language", "TEXT", true, 0));
                _columnsVoicePackage.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsVoicePackage.put("region", new TableInfo.Column("region", "TEXT", true, 0));
                _columnsVoicePackage.put("numOfWord", new TableInfo.Column("numOfWord", "INTEGER", true, 0));
                _columnsVoicePackage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
                _columnsVoicePackage.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", true, 0));
                _columnsVoicePackage.put("folder", new TableInfo.Column("folder", "TEXT", false, 0));
                _columnsVoicePackage.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0));
                _columnsVoicePackage.put("downloadProgress", new TableInfo.Column("downloadProgress", "INTEGER", true, 0));
                _columnsVoicePackage.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsVoicePackage.put("selectedOrder", new TableInfo.Column("selectedOrder", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysVoicePackage = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesVoicePackage = new HashSet<>(0);
                TableInfo _infoVoicePackage = new TableInfo("voice_package", _columnsVoicePackage, _foreignKeysVoicePackage,
                        _indicesVoicePackage);
                TableInfo _existingVoicePackage = TableInfo.read(db, "voice_package");
                // Any difference in columns, types, nullability, keys or indices between the live
                // table and the expected one aborts the open, and the message lists both schemas.
                if (!_infoVoicePackage.equals(_existingVoicePackage)) {
                    throw new IllegalStateException(
                            "Migration didn't properly handle voice_package(com.telritra.dict.lingoes.data.entities.VoicePackageEntity).\n"
                                    + " Expected:\n" + _infoVoicePackage + "\n"
                                    + " Found:\n" + _existingVoicePackage);
                }
            }
        }, "cc0928486eb4f214911ef84df1cab0b1", "43233afe8456299bc6a2c0bef4d4e44c");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context)
                .name(_configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public VoicePackageDao voicePackageDao() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it ensures that only one DAO is ever created.
        if (_voicePackageDao != null) {
            return _voicePackageDao;
        } else {
            synchronized (this) {
                if (_voicePackageDao == null) {
                    _voicePackageDao = new VoicePackageDao_Impl(this);
                }
                return _voicePackageDao;
            }
        }
    }
}
