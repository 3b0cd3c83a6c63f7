/*
 * Deletes an installed voice package's folder in the background while reporting progress.
 * onStartCommand, on the main thread, queues the package id from an intent built by
 * createUninstallIntent; IntentService then calls onHandleIntent on its worker thread, and
 * processNext takes one queued id. processNext counts the package's files, walks the folder with
 * deleteWithProgress, and turns the falling filesRemaining into a percentage stored in the
 * repository and shown in a foreground notification. After the walk the package is marked not
 * downloaded and the notification is removed.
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

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.utils.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UninstallVoicePackageService extends IntentService {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The id travels in the "package_id" extra, which onStartCommand reads with -1 as the
         * missing value.
         */
        public final Intent createUninstallIntent(Context context, int packageId) {
            return new Intent(context, UninstallVoicePackageService.class).putExtra("package_id", packageId);
        }
    }

    /**
     * Files of the current package still on disk: set by countFiles, lowered by
     * deleteWithProgress.
     */
    private int filesRemaining;
    private int totalFiles;
    /**
     * Last remaining-percentage written, so updateProgress skips repeats; it is not reset between
     * packages.
     */
    private int lastProgress;
    /**
     * -1 until a package starts; volatile because onStartCommand reads it on the main thread while
     * processNext writes it on the worker.
     */
    private volatile int currentPackageId = -1;

    /**
     * Synchronized because ids are added on the main thread and removed on the worker thread.
     */
    private final List<Integer> pendingIds = Collections.synchronizedList(new ArrayList());

    private final VoicePackageRepository repository;

    private final NotificationCompat.Builder notificationBuilder;
    private final Bitmap largeIcon;

    public UninstallVoicePackageService() {
        super(UninstallVoicePackageService.class.getName());
        repository = new VoicePackageRepository(LingoesApplication.getInstance());
        notificationBuilder = new NotificationCompat.Builder(this, "Lingoes Download Channel");
        largeIcon = BitmapFactory.decodeResource(LingoesApplication.getInstance().getResources(), R.mipmap.ic_launcher);
        // Fallback divisor until processNext counts the package's files.
        totalFiles = 100;
    }

    /**
     * Recursive count of plain files only, so directories add nothing themselves; a missing path
     * or an unlistable directory gives 0 and a single file gives 1.
     */
    private int countFiles(File file) {
        int count = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File it : files) {
                        count += it.isDirectory() ? countFiles(it) : (it.exists() ? 1 : 0);
                    }
                    return count;
                }
            } else {
                return 1;
            }
        }
        return 0;
    }

    private synchronized void processNext() {
        if (pendingIds.isEmpty()) return;
        // Oldest queued id first.
        currentPackageId = pendingIds.remove(0);
        VoicePackageEntity item = repository.fetchVoicePackageEntity(currentPackageId);
        if (item != null) {
            AppSettings prefs = AppSettings.getInstance();
            String packagePath = prefs.getVoiceDataPath() + File.separator + item.getFolder();
            File file = new File(packagePath);
            // Also storing the count in totalFiles makes the percentage in deleteWithProgress
            // relative to this package alone.
            filesRemaining = countFiles(file);
            totalFiles = filesRemaining;
            showProgressNotification(item, 0);
            deleteWithProgress(file, item);
            // Runs after the walk even if some deletes failed, leaving the package marked not
            // downloaded.
            repository.updateStateAndProgress(item.getId(), VoicePackageEntity.STATE_NOT_DOWNLOAD, 0);
            stopForegroundNotification();
        }
    }

    /**
     * progress is the percentage still on disk (100 down to 0); the repository stores it as is
     * while the notification shows 100 minus it, so 80 remaining displays as 20.
     */
    private void updateProgress(int progress, VoicePackageEntity item) {
        if (progress != lastProgress) {
            lastProgress = progress;
            repository.updateStateAndProgress(item.getId(), VoicePackageEntity.STATE_UNINSTALLING, progress);
            showProgressNotification(item, 100 - progress);
        }
    }

    /**
     * Rebuilds the notification with a back stack of the main dictionary then the voice management
     * screen, and posts it through startForeground with id 127 so the service stays in the
     * foreground during deletion.
     */
    private void showProgressNotification(VoicePackageEntity item, int progress) {
        Analytics.createNotificationChannel(this, "Lingoes Download Channel", "Show Download and Extract progress", false);

        TaskStackBuilder backStack = TaskStackBuilder.create(this)
                .addNextIntent(new Intent(getApplicationContext(), MainDictionaryActivity.class))
                .addNextIntent(new Intent(getApplicationContext(), VoicePackageManagementActivity.class));
        PendingIntent pendingIntent = backStack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = notificationBuilder
                .setContentTitle(getString(R.string.format_uninstall_title, item.getName())).setContentText(getString(R.string.format_progress, progress))
                .setLargeIcon(largeIcon).setSmallIcon(R.drawable.ic_notify)
                .setProgress(100, progress, false)
                .setContentIntent(pendingIntent)
                .build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(127, notification);
    }

    /**
     * Depth-first, so a directory's children are removed before the directory itself, as
     * File.delete fails on a non-empty directory.
     */
    private void deleteWithProgress(File file, VoicePackageEntity item) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteWithProgress(child, item);
            }
            // The directory goes here, so the delete below returns false for it and only plain
            // files lower filesRemaining, matching what countFiles counted.
            file.delete();
        }
        if (file.delete()) {
            // Decrement file count
            filesRemaining--;
            // The divisor is the number of files counted before deleting, in integer math: 200
            // files left of 250 gives 80.
            int progress = 100 * filesRemaining / totalFiles;
            updateProgress(progress, item);
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * Called once per intent, one at a time, on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        processNext();
    }

    /**
     * A missing or -1 id, an id already queued, or the id being deleted right now is not queued
     * again, but the intent is still passed to super and reaches onHandleIntent, where processNext
     * returns at once if the queue is empty.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Integer id = intent != null ? intent.getIntExtra("package_id", -1) : null;
        if (id != null && id != -1 && !pendingIds.contains(id)) {
            if (id == currentPackageId)return super.onStartCommand(intent, flags, startId);
            pendingIds.add(id);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
