/*
 * Queues voice package downloads on the main thread and runs them one by one on the service's
 * worker thread. onStartCommand adds a task for a new voice id under the pendingTasks lock, then
 * passes the intent on to IntentService. IntentService later calls onHandleIntent, which takes the
 * next queued task and streams it into its zip file. A cancel either drops a queued task or sets a
 * volatile flag that the running download checks between reads. One notification id, 129, carries
 * the progress and is cleared when a download ends.
 */
package com.telritra.dict.lingoes.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.utils.Analytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads queued voice package zips one at a time, then hands each one to its task for unzipping.
 */
public final class DownloadFileService extends IntentService {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The voice id travels as an int extra; onStartCommand treats -1 as missing.
         */
        public final Intent createDownloadIntent(Context context, int voiceId) {
            return new Intent(context, DownloadFileService.class).setAction("action_download").putExtra("extra_voice_id", voiceId);
        }

        public final Intent createCancelIntent(Context context, int voiceId) {
            return new Intent(context, DownloadFileService.class).setAction("action_cancel_download").putExtra("extra_voice_id", voiceId);
        }
    }

    /**
     * Guarded by its own monitor, because the main thread adds and removes tasks while the worker
     * thread takes them.
     */
    private final List<VoicePackageDownloadTask> pendingTasks = new ArrayList<>();
    /**
     * The task being downloaded, or null between downloads; volatile because the main thread reads
     * it when queuing and cancelling.
     */
    private volatile VoicePackageDownloadTask currentTask;
    /**
     * Set by the main thread and polled by the worker on each read; cleared whenever a new task is
     * taken.
     */
    private volatile boolean cancelRequested;

    public DownloadFileService() {
        super("DownloadFileService");
    }

    /**
     * Pops the oldest task and makes it current; clearing the cancel flag here keeps a cancel
     * aimed at an earlier task from stopping this one.
     */
    private VoicePackageDownloadTask nextTask() {
        synchronized (pendingTasks) {
            if (pendingTasks.isEmpty()) {
                return null;
            }
            currentTask = pendingTasks.remove(0);
            cancelRequested = false;
            return currentTask;
        }
    }

    private void download(VoicePackageDownloadTask task) {
        File zipFile = task.getZipFile();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
            // When the server reports no length (-1), the task's own size is used as the total for
            // percentages.
            long total = connection.getContentLength();
            if (total <= 0) {
                total = task.getSize();
            }
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            OutputStream outputStream = new FileOutputStream(zipFile);
            try {
                byte[] buffer = new byte[4096];
                long read = 0;
                // Starting at -1 forces the first computed percentage to be reported.
                int oldProgress = -1;
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one buffer; the
                    // exception reaches the catch below like any other failure.
                    if (cancelRequested) {
                        throw new InterruptedException("Cancel Download");
                    }
                    outputStream.write(buffer, 0, count);
                    read += count;
                    // Integer percent; for example 500,000 of 2,000,000 bytes gives 25. The
                    // notification is rebuilt only when this whole number changes.
                    int progress = (int) (100 * read / total);
                    if (progress != oldProgress) {
                        task.setProgress(progress);
                        showProgressNotification(task, progress);
                        oldProgress = progress;
                    }
                }
            } finally {
                // Both streams are closed before unzipping, so the zip is fully written to disk.
                outputStream.close();
                inputStream.close();
            }
            // Removes the progress notification before handing the file to the task's unzip step.
            NotificationManagerCompat.from(this).cancel(129);
            task.startUnzip();
        } catch (Exception e) {
            // Any failure, including a cancel, deletes the partial zip and resets the task.
            e.printStackTrace();
            zipFile.delete();
            task.reset();
            NotificationManagerCompat.from(this).cancel(129);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in every outcome, so later download intents for the same id are no longer
            // seen as already queued.
            currentTask = null;
        }
    }

    /**
     * Ensures the silent, low-importance channel exists, then posts a determinate bar out of 100
     * under the shared id.
     */
    private void showProgressNotification(DownloadTask task, int progress) {
        Analytics.createNotificationChannel(this, "Lingoes Download Channel", "Show Download and Extract progress", false);
        Notification notification = new NotificationCompat.Builder(this, "Lingoes Download Channel")
                .setContentTitle(task.getName())
                .setContentText(getString(R.string.downloading) + ": " + progress + "%")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notify)
                .setProgress(100, progress, false)
                .build();
        // The ongoing flag keeps the user from swiping the notification away while the download
        // runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationManagerCompat.from(this).notify(129, notification);
    }

    /**
     * A queued task is removed and reset at once. Otherwise, if the id matches the running task,
     * only the flag is set and the worker stops on its next read; an unknown id does nothing.
     */
    private void cancel(int voiceId) {
        synchronized (pendingTasks) {
            for (VoicePackageDownloadTask task : pendingTasks) {
                if (task.matchesId(voiceId)) {
                    pendingTasks.remove(task);
                    task.reset();
                    return;
                }
            }
            VoicePackageDownloadTask task = currentTask;
            if (task != null && task.matchesId(voiceId)) {
                cancelRequested = true;
            }
        }
    }

    /**
     * Runs on the worker thread once for each intent passed on by onStartCommand. Each download
     * intent takes at most one task from the queue, and other actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "action_download".equals(intent.getAction())) {
            VoicePackageDownloadTask task = nextTask();
            if (task != null) {
                download(task);
            }
        }
    }

    /**
     * Runs on the main thread, so a cancel reaches a download in progress through the flag.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        int voiceId = intent != null ? intent.getIntExtra("extra_voice_id", -1) : -1;
        if ("action_download".equals(action) && voiceId != -1) {
            synchronized (pendingTasks) {
                // A voice that is already running or queued is not added a second time.
                boolean queued = currentTask != null && currentTask.matchesId(voiceId);
                for (VoicePackageDownloadTask task : pendingTasks) {
                    queued |= task.matchesId(voiceId);
                }
                if (!queued) {
                    pendingTasks.add(new VoicePackageDownloadTask(this, voiceId));
                }
            }
        } else if ("action_cancel_download".equals(action)) {
            // Handled here rather than in onHandleIntent, because the worker would reach a queued
            // cancel intent only after the current download finished.
            cancel(voiceId);
        }
        // The intent still goes to IntentService, which queues it for onHandleIntent; that is what
        // starts a download.
        return super.onStartCommand(intent, flags, startId);
    }
}
