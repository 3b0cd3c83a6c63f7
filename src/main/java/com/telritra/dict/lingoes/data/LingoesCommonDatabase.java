/*
 * Declares the Room database that exposes the voice package DAO. Companion.getDb builds it on the
 * first call as lingoes_common.db and returns the same instance afterwards. The method is
 * synchronized, so concurrent first calls cannot build two instances.
 */
package com.telritra.dict.lingoes.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.telritra.dict.lingoes.data.dao.VoicePackageDao;

public abstract class LingoesCommonDatabase extends RoomDatabase {
    private static LingoesCommonDatabase database;
    public static final Companion Companion = new Companion(null);

    /**
     * Room supplies the implementation, which here is LingoesCommonDatabase_Impl and creates its
     * DAO lazily.
     */
    public abstract VoicePackageDao voicePackageDao();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final synchronized LingoesCommonDatabase getDb(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (database == null) {
                // The application context is used so the cached instance does not hold on to
                // whatever context the caller passed in.
                database = Room.databaseBuilder(context.getApplicationContext(),
                        LingoesCommonDatabase.class, "lingoes_common.db").build();
            }

            LingoesCommonDatabase lingoesCommonDatabase = database;
            if (lingoesCommonDatabase == null) {
                Intrinsics.throwNpe();
            }
            return lingoesCommonDatabase;
        }
    }
}
