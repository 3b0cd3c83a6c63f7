/*
 * Extracts downloaded voice package archives into the voice data folder in the background, with
 * progress and cancellation. onStartCommand, on the main thread, queues ids from newIntent intents
 * and marks them extracting, and carries out cancel intents at once through cancelPackage; only
 * extract intents do work in onHandleIntent on the worker thread. extractNext takes one id,
 * streams each zip entry to disk, writes percentages to the repository and a foreground
 * notification, marks the package installed or, on any exception, not downloaded, and then calls
 * itself until the queue is empty. A cancel of the running package sets cancelRequested, which the
 * copy loop checks between files before handing the partial output to
 * UninstallVoicePackageService.
 */
package com.telritra.dict.lingoes.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import kotlin.collections.CollectionsKt;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.utils.Analytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class UnzipVoicePackageService extends IntentService {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The action selects the branch in onStartCommand; the id goes in "extra_package_id".
         */
        public final Intent newIntent(Context context, int packageId) {
            return new Intent(context, UnzipVoicePackageService.class).setAction("action_extract").putExtra("extra_package_id", packageId);
        }

        public final Intent createCancelIntent(Context context, int packageId) {
            return new Intent(context, UnzipVoicePackageService.class).setAction("action_cancel_extract").putExtra("extra_package_id", packageId);
        }
    }

    /**
     * Set on the main thread by cancelPackage and read on the worker inside the copy loop, hence
     * volatile.
     */
    private volatile boolean cancelRequested;
    /**
     * Null when no extraction is running; extractNext only starts a package while this is null.
     */
    private volatile Integer currentPackageId;

    private final List<Integer> pendingIds = Collections.synchronizedList(new ArrayList());
    private final VoicePackageRepository repository;

    private final NotificationCompat.Builder notificationBuilder;
    private final Bitmap largeIcon;

    public final class CancelExtractException extends Exception {
        public CancelExtractException() {
            super("Cancel Extract Exception");
        }
    }

    public UnzipVoicePackageService() {
        super("UnzipVoicePackageService");
        repository = new VoicePackageRepository(LingoesApplication.getInstance());
        notificationBuilder = new NotificationCompat.Builder(this, "Lingoes Download Channel");
        largeIcon = BitmapFactory.decodeResource(LingoesApplication.getInstance().getResources(), R.mipmap.ic_launcher);
    }

    /**
     * Synchronized, and the recursive call at the end re-enters the same lock, so one call drains
     * the whole queue.
     */
    private synchronized void extractNext() {
        if (currentPackageId == null && !pendingIds.isEmpty()) {
            currentPackageId = pendingIds.remove(0);
            VoicePackageEntity item = repository.fetchVoicePackageEntity(currentPackageId);
            String zipFilePath = item.getZipFilePath(this);
            File zipFile = new File(zipFilePath);
            AppSettings prefs = AppSettings.getInstance();
            String extractPath = prefs.getVoiceDataPath();
            File outputDir = new File(extractPath);
            if (zipFile.exists() && zipFile.isFile()) {
                repository.updateStateAndProgress(currentPackageId, VoicePackageEntity.STATE_EXTRACTING, 0);
                ZipInputStream inputStream = null;
                long filesCount = 0;
                long extractedCount = 0;
                try {
                    long oldProgress = 0;
                    int bytesRead;
                    ZipFile zipArchive = new ZipFile(zipFile);
                    FileInputStream fileInputStream = new FileInputStream(zipFile);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                    inputStream = new ZipInputStream(bufferedInputStream);
                    ZipEntry entry;
                    // ZipFile is opened only to read the entry count for progress and is closed at
                    // once; the data is read through the ZipInputStream.
                    filesCount = zipArchive.size();
                    zipArchive.close();
                    // One 1 KB buffer is reused for every entry.
                    byte [] buffer = new byte[1024];
                    entry = inputStream.getNextEntry();
                    while (entry != null) {
                        FileOutputStream outputStream = null;
                        String entryName = entry.getName();
                        File unzipFile = new File(outputDir, entryName);
                        // Skip entries whose path leads outside the output folder
                        if (!unzipFile.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator)) {
                            entry = inputStream.getNextEntry();
                            continue;
                        }
                        // A file entry needs its parent folder; if neither it exists nor mkdirs
                        // succeeds, the entry is skipped without being counted.
                        File destDir = entry.isDirectory() ? unzipFile : unzipFile.getParentFile();
                        if (destDir.isDirectory() || destDir.mkdirs()) {
                            if (!entry.isDirectory()) {
                                outputStream = new FileOutputStream(unzipFile);
                                try {
                                    // read returns -1 at the end of the current entry, not of the
                                    // whole archive.
                                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                } finally {
                                    outputStream.close();
                                }
                                extractedCount++;
                                // Integer math over the entry count taken from ZipFile: the 3rd
                                // file of 40 entries gives 100 * 3 / 40 = 7; the repository and
                                // notification are touched only when this value changes.
                                long newProgress = 100 * extractedCount / filesCount;
                                if (newProgress != oldProgress) {
                                    repository.updateStateAndProgress(currentPackageId, VoicePackageEntity.STATE_EXTRACTING, (int) newProgress);
                                    showProgressNotification(item, (int) newProgress);
                                    oldProgress = newProgress;
                                }
                                entry = inputStream.getNextEntry();
                                // Checked only after a whole file is written, so a cancel takes
                                // effect between files.
                                if (cancelRequested) {
                                    throw new CancelExtractException();
                                }
                                continue;
                            }
                        }
                        entry = inputStream.getNextEntry();
                    }
                    // Reached when getNextEntry returns null, so every entry has been read.
                    repository.updateStateAndProgress(currentPackageId, VoicePackageEntity.STATE_INSTALLED, 0);
                    stopForegroundNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a cancel hands the partly extracted folder to the uninstall service,
                    // which also clears cancelRequested; other errors leave written files where
                    // they are. Both paths then mark the package not downloaded.
                    if (e instanceof CancelExtractException) {
                        startUninstall(currentPackageId);
                    }
                    repository.updateStateAndProgress(currentPackageId, VoicePackageEntity.STATE_NOT_DOWNLOAD, 0);
                    stopForegroundNotification();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // With no archive on disk the package returns to not downloaded and no
                // notification is shown.
                repository.updateStateAndProgress(currentPackageId, VoicePackageEntity.STATE_NOT_DOWNLOAD, 0);
            }
            // Clearing the id lets the recursive call pass the null check and take the next queued
            // package.
            currentPackageId = null;
            extractNext();
        }
    }

    private void cancelPackage(int packageId) {
        // Resets the package state and drops it from the queue; flags it if it is being extracted
        synchronized (pendingIds) {
            CollectionsKt.removeAll(pendingIds, id -> {
                repository.updateStateAndProgress(packageId, VoicePackageEntity.STATE_NOT_DOWNLOAD, 0);
                return packageId == id;
            });
        }
        Integer current = currentPackageId;
        // Only ever sets the flag; a cancel for an id that is merely queued leaves it as it was.
        cancelRequested = cancelRequested || current != null && packageId == current;
    }

    /**
     * Same layout as the uninstall notification but posted with id 128, so the two foreground
     * notifications have different ids.
     */
    private void showProgressNotification(VoicePackageEntity item, int progress) {
        Analytics.createNotificationChannel(this, "Lingoes Download Channel", "Show Download and Extract progress", false);

        TaskStackBuilder backStack = TaskStackBuilder.create(this)
                .addNextIntent(new Intent(getApplicationContext(), MainDictionaryActivity.class))
                .addNextIntent(new Intent(getApplicationContext(), VoicePackageManagementActivity.class));
        PendingIntent pendingIntent = backStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = notificationBuilder
                .setContentTitle(getString(R.string.format_extracting_title, item.getName())).setContentText(getString(R.string.format_progress, progress))
                .setLargeIcon(largeIcon).setSmallIcon(R.drawable.ic_notify)
                .setProgress(100, progress, false)
                .setContentIntent(pendingIntent)
                .build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(128, notification);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    private void startUninstall(int packageId) {
        startService(UninstallVoicePackageService.Companion.createUninstallIntent(this, packageId));
        // Clears the flag so the next package is not stopped after its first file.
        cancelRequested = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents have no case here: their work is done in onStartCommand, which can run
        // while this worker thread is still busy inside extractNext.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "action_extract":
                    extractNext();
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "action_extract":
                    int packageId = intent.getIntExtra("extra_package_id", -1);
                    // -1 means the extra was missing; an id already queued is not added twice,
                    // though the intent still reaches onHandleIntent.
                    if (packageId != -1 && !pendingIds.contains(packageId)) {
                        pendingIds.add(packageId);
                        repository.updateStateAndProgress(packageId, VoicePackageEntity.STATE_EXTRACTING, 0);
                    }
                    break;

                case "action_cancel_extract":
                    int cancelPackageId = intent.getIntExtra("extra_package_id", -1);
                    cancelPackage(cancelPackageId);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
