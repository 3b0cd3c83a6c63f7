package com.telritra.dict.lingoes.services;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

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
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VoicePackageDownloadTask.class), "entity",
            "getEntity()Lcom/telritra/dict/lingoes/data/entities/VoicePackageEntity;"))};
    private final Context context;

    private final Lazy entity$delegate;
    private final VoicePackageRepository repository;
    private final int voicePackageId;

    private final VoicePackageEntity getEntity() {
        Lazy delegate = this.entity$delegate;
        KProperty property = $$delegatedProperties[0];
        return (VoicePackageEntity)delegate.getValue();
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
        Intrinsics.checkParameterIsNotNull(context,"context");
        this.context = context;
        this.voicePackageId = voicePackageId;
        LingoesApplication instance = LingoesApplication.getInstance();
        Intrinsics.checkExpressionValueIsNotNull((Object) instance, "LingoesApplication.getInstance()");
        // Built from the application instance, not from the context passed in.
        this.repository = new VoicePackageRepository(instance);
        // Fetches the package entity by id from the repository; getEntity reads it through
        // entity$delegate.
        final class EntityLoader extends Lambda implements Function0 {
            EntityLoader() {
                super(0);
            }

            public final VoicePackageEntity a() {
                VoicePackageEntity entity = VoicePackageDownloadTask.getRepository(VoicePackageDownloadTask.this).fetchVoicePackageEntity(VoicePackageDownloadTask.getVoicePackageId(VoicePackageDownloadTask.this));
                if (entity == null)
                {
                    Intrinsics.throwNpe();
                }
                return entity;
            }

            @Override
            public Object invoke() {
                return a();
            }
        }
        this.entity$delegate = LazyKt.lazy((Function0) new EntityLoader());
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
