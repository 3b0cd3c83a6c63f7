/*
 * Room access for the voice_package table: an insert that replaces a row with the same key,
 * reactive queries for all packages and for packages in one state ordered by selectedOrder, a
 * blocking lookup by id, and an update of state and download progress.
 */
package com.telritra.dict.lingoes.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;

import java.util.List;

import io.reactivex.Flowable;

@Dao
public interface VoicePackageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VoicePackageEntity voicePackageEntity);

    @Query("SELECT * from voice_package")
    Flowable<List<VoicePackageEntity>> queryAll();

    @Query("SELECT * from voice_package where id=:id")
    VoicePackageEntity queryDirectly(int id);

    @Query("SELECT * from voice_package where state=:state order by selectedOrder")
    Flowable<List<VoicePackageEntity>> queryInstalledVoices(int state);

    @Query("UPDATE voice_package SET state=:state, downloadProgress=:progress where id=:id")
    void updateStateAndProgress(int id, int state, int progress);
}
