package com.telritra.dict.lingoes.services;

import android.content.Context;

import b.c.b.h;
import b.c.b.i;
import b.c.b.l;
import b.c.b.m;
import b.e.e;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;

import java.io.File;

/**
 * Download task for a voice package, identified by voicePackageId. Its state and progress are
 * written to the repository.
 */
public final class VoicePackageDownloadTask
implements DownloadTask {
    static final e[] $$delegatedProperties = {(e) m.a(new l(m.a(VoicePackageDownloadTask.class), "entity",
            "getEntity()Lcom/telritra/dict/lingoes/data/entities/VoicePackageEntity;"))};
    private final Context context;

    private final b.b_2 entity$delegate;
    private final VoicePackageRepository repository;
    private final int voicePackageId;

    private final VoicePackageEntity getEntity() {
        b.b_2 delegate = this.entity$delegate;
        e property = $$delegatedProperties[0];
        return (VoicePackageEntity)delegate.a();
    }

    @Override
    public String getDownloadUrl() {
        VoicePackageEntity voicePackageEntity = this.getEntity();
        String url = voicePackageEntity.getDownloadUrl();
        return url;
    }

    @Override
    public void setProgress(int percent) {
        // Stores state 2 with the given percent.
        this.repository.updateStateAndProgress(this.voicePackageId, 2, percent);
    }

    @Override
    public String getName() {
        VoicePackageEntity voicePackageEntity = this.getEntity();
        String name = voicePackageEntity.getName();
        return name;
    }

    /**
     * Lets callers find the task for a given package id.
     */
    public final boolean matchesId(int voicePackageId) {
        return voicePackageId == this.voicePackageId;
    }

    @Override
    public long getSize() {
        VoicePackageEntity voicePackageEntity = this.getEntity();
        long size = voicePackageEntity.getSize();
        return size;
    }

    @Override
    public File getZipFile() {
        VoicePackageEntity voicePackageEntity = this.getEntity();
        // The path comes from the entity and depends on the context passed in.
        String path = voicePackageEntity.getZipFilePath(this.context);
        File file = new File(path);
        return file;
    }

    @Override
    public void startUnzip() {
        Context context = this.context;
        int id = this.voicePackageId;
        // Hands the package id to UnzipVoicePackageService, which runs separately from this task.
        context.startService(UnzipVoicePackageService.Companion.newIntent(context, id));
    }

    @Override
    public void reset() {

        // Stores state 0 and progress 0.
        this.repository.updateStateAndProgress(this.voicePackageId, 0, 0);

    }

    public VoicePackageDownloadTask(Context context, int voicePackageId) {
        h.b(context,"context");
        this.context = context;
        this.voicePackageId = voicePackageId;
        LingoesApplication instance = LingoesApplication.getInstance();
        h.a((Object) instance, "LingoesApplication.getInstance()");
        // Built from the application instance, not from the context passed in.
        this.repository = new VoicePackageRepository(instance);
        // Fetches the package entity by id from the repository; getEntity reads it through
        // entity$delegate.
        final class EntityLoader extends i implements b.c.a.a_2 {
            EntityLoader() {
                super(0);
            }

            public final VoicePackageEntity a() {
                VoicePackageEntity entity = VoicePackageDownloadTask.getRepository(VoicePackageDownloadTask.this).fetchVoicePackageEntity(VoicePackageDownloadTask.getVoicePackageId(VoicePackageDownloadTask.this));
                if (entity == null)
                {
                    h.a();
                }
                return entity;
            }

            @Override
            public Object invoke() {
                return a();
            }
        }
        this.entity$delegate = b.c_2.a((b.c.a.a_2) new EntityLoader());
        // Constructing a task immediately stores state 1 and progress 0 for the package.
        this.repository.updateStateAndProgress(voicePackageId, 1, 0);

    }

    /**
     * Used by EntityLoader to reach the private repository field.
     */
    public static final VoicePackageRepository getRepository(VoicePackageDownloadTask task){
        return task.repository;
    }

    public static final int getVoicePackageId(VoicePackageDownloadTask voicePackageDownloadTask){
        return voicePackageDownloadTask.voicePackageId;
    }
}
