/*
 * Adapts one voice package record, identified by id, to the DownloadTask contract. Size, name, URL
 * and zip path come from an entity that is fetched lazily from VoicePackageRepository and then
 * reused. Progress and reset write state back through the same repository. Construction marks the
 * package pending at 0 percent, each setProgress marks it downloading with the new percent, and
 * reset returns it to not-downloaded at 0. startUnzip hands only the id to
 * UnzipVoicePackageService.
 */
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

public final class VoicePackageDownloadTask
implements DownloadTask {
    /**
     * Kotlin property metadata for the lazily delegated entity; getEntity reads entry 0, but the
     * value itself comes only from the delegate.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(VoicePackageDownloadTask.class), "entity",
            "getEntity()Lcom/telritra/dict/lingoes/data/entities/VoicePackageEntity;"))};
    private final Context context;

    /**
     * Kotlin lazy holder over EntityLoader, so the repository is queried on the first successful
     * read and that entity is reused afterwards.
     */
    private final Lazy entityDelegate;
    private final VoicePackageRepository repository;
    private final int voicePackageId;

    private final VoicePackageEntity getEntity() {
        Lazy delegate = this.entityDelegate;
        KProperty property = $$delegatedProperties[0];
        return (VoicePackageEntity)delegate.getValue();
    }

    @Override
    public String getDownloadUrl() {
        return this.getEntity().getDownloadUrl();
    }

    @Override
    public void setProgress(int percent) {
        // Each progress report also sets the state to downloading, so the first call moves the
        // package out of the pending state set by the constructor.
        this.repository.updateStateAndProgress(this.voicePackageId, VoicePackageEntity.STATE_DOWNLOADING, percent);
    }

    @Override
    public String getName() {
        return this.getEntity().getName();
    }

    public final boolean matchesId(int voicePackageId) {
        return voicePackageId == this.voicePackageId;
    }

    @Override
    public long getSize() {
        return this.getEntity().getSize();
    }

    @Override
    public File getZipFile() {
        return new File(this.getEntity().getZipFilePath(this.context));
    }

    @Override
    public void startUnzip() {
        // Unzipping runs in UnzipVoicePackageService, which receives only the package id and not
        // the entity.
        this.context.startService(UnzipVoicePackageService.Companion.newIntent(this.context, this.voicePackageId));
    }

    @Override
    public void reset() {

        // Puts the record back to not-downloaded with progress 0.
        this.repository.updateStateAndProgress(this.voicePackageId, VoicePackageEntity.STATE_NOT_DOWNLOAD, 0);

    }

    /**
     * Creating a task is not free of side effects: its last step writes the pending state to the
     * repository.
     */
    public VoicePackageDownloadTask(Context context, int voicePackageId) {
        Intrinsics.checkParameterIsNotNull(context,"context");
        this.context = context;
        this.voicePackageId = voicePackageId;
        // The repository is built from the application singleton, not from the given context.
        LingoesApplication instance = LingoesApplication.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "LingoesApplication.getInstance()");
        this.repository = new VoicePackageRepository(instance);
        // Fetches the package entity by id from the repository; getEntity reads it through
        // entityDelegate.
        final class EntityLoader extends Lambda implements Function0 {
            EntityLoader() {
                super(0);
            }

            public final VoicePackageEntity loadEntity() {
                VoicePackageEntity entity = VoicePackageDownloadTask.getRepository(VoicePackageDownloadTask.this).fetchVoicePackageEntity(VoicePackageDownloadTask.getVoicePackageId(VoicePackageDownloadTask.this));
                // An unknown id makes throwNpe raise NullPointerException in whichever getter
                // first reads the entity; Kotlin's lazy stores nothing after a failure, so the
                // next read queries again.
                if (entity == null)
                {
                    Intrinsics.throwNpe();
                }
                return entity;
            }

            @Override
            public Object invoke() {
                return loadEntity();
            }
        }
        this.entityDelegate = LazyKt.lazy(new EntityLoader());
        this.repository.updateStateAndProgress(voicePackageId, VoicePackageEntity.STATE_PENDING_DOWNLOAD, 0);

    }

    /**
     * Static accessors that let the inner EntityLoader reach this task's private fields.
     */
    public static final VoicePackageRepository getRepository(VoicePackageDownloadTask task){
        return task.repository;
    }

    public static final int getVoicePackageId(VoicePackageDownloadTask voicePackageDownloadTask){
        return voicePackageDownloadTask.voicePackageId;
    }
}
