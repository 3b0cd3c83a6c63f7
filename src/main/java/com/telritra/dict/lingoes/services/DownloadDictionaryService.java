/*
 * Adds a dictionary to the app, either by downloading it or by importing a file the user picked,
 * then unpacks it into a database for that dictionary and registers it in the app's dictionary
 * list. onStartCommand runs first on the main thread. It builds a LingoesObj from the catalog or
 * from intent extras and puts it on downloadQueue. The IntentService worker then calls
 * onHandleIntent with the same intent, finds that object by id and runs downloadDictionary, which
 * calls downloadFile (only when needed) and then saveDictionary. Progress goes to notification 127
 * and to broadcasts, and the result goes to notification 128 and a completion broadcast. The main
 * thread and the worker share the queue, isDownloading and currentObject.
 */
package com.telritra.dict.lingoes.services;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase2;
import com.telritra.dict.lingoes.utils.Analytics;
import com.telritra.dict.lingoes.utils.extract.DictionaryUnpacker;
import com.telritra.dict.lingoes.utils.extract.ExtractListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.LingoesObj;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadDictionaryService extends IntentService {
    /**
     * True only while downloadDictionary runs on the worker thread; onStartCommand reads it to
     * decide whether to say that a new request was queued behind a running one.
     */
    private boolean isDownloading = false;
    /**
     * Last percentage shown in the progress notification; starting at -1 lets the first call with
     * 0 get through the repeat check.
     */
    private int currentProgress = -1;
    /**
     * Set when the worker starts an item and never cleared here, so onStartCommand can tell a
     * repeat of the running item from a repeat of a waiting one.
     */
    private LingoesObj currentObject;
    /**
     * Copy-on-write because the main thread adds entries while the worker iterates and removes
     * them; contains and remove depend on LingoesObj equality.
     */
    private List<LingoesObj> downloadQueue = new CopyOnWriteArrayList<>();
    /**
     * Partial wake lock keeps the CPU running through the download and the unpacking while the
     * screen is off.
     */
    private PowerManager.WakeLock wakeLock;
    private NotificationManagerCompat notificationManager;
    /**
     * Reused for every progress update so each one replaces the same notification instead of
     * building a new one.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Bitmap largeIcon;

    /**
     * A service's own context is not attached yet in its constructor, so the power manager,
     * notification manager and resources come from the application instance.
     */
    public DownloadDictionaryService() {
        super("DownloadDictionaryService");
        PowerManager powerManager = (PowerManager) LingoesApplication.getInstance()
                .getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadDictTask");
        this.notificationManager = NotificationManagerCompat.from(LingoesApplication.getInstance());
        // This channel id must match the one that showProgressNotification and
        // showStatusNotification create.
        this.notificationBuilder = new NotificationCompat.Builder(this, "Lingoes Download Channel");
        this.largeIcon = BitmapFactory.decodeResource(LingoesApplication.getInstance().getResources(), R.mipmap.ic_launcher);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread one intent at a time; an id that is missing or blank does
        // nothing.
        String dictId = intent.getStringExtra("dict_id");
        if (dictId != null && !dictId.trim().isEmpty()) {
            // A duplicate request still reaches this loop, because onStartCommand always passes
            // the intent on, but by then the first run has removed the object from the queue, so
            // no match is found and nothing runs twice.
            for (LingoesObj lingoesObj : this.downloadQueue) {
                if (dictId.equals(lingoesObj.getDictId())) {
                    this.currentObject = lingoesObj;
                    downloadDictionary(lingoesObj);
                    break;
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String dictId = intent.getStringExtra("dict_id");
        if (dictId != null && !dictId.trim().isEmpty()) {
            // The catalog is tried first; a dictionary it does not know is accepted only when a
            // name, a language and a file path all come with the intent, so only local imports can
            // add unknown dictionaries.
            LingoesObj lingoesObj = LingoesDatabase2.getInstance(this).getDictById(dictId);
            String filePath = intent.getStringExtra("dictionary_file_path");
            if (lingoesObj == null) {
                String dictName = intent.getStringExtra("dict_name");
                String language = intent.getStringExtra("dictionary_language");
                if (dictName != null && language != null && filePath != null) {
                    lingoesObj = new LingoesObj();
                    lingoesObj.setDictId(dictId);
                    lingoesObj.setName(dictName);
                    lingoesObj.setFromLanguage(language);
                }
            }

            if (lingoesObj != null) {
                // Overwrites the path even for catalog entries; a null path later means download,
                // and a non-null path means import from that file.
                lingoesObj.setLocalFilePath(filePath);
                if (!this.downloadQueue.contains(lingoesObj)) {
                    this.downloadQueue.add(lingoesObj);
                    if (this.isDownloading) {
                        Toast.makeText(this, getString(R.string.msg_add_to_download_queue), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int message;
                    // Same dictionary as the one in progress gives the "downloading" message; any
                    // other queued match gives "already in queue".
                    if (this.currentObject == null || !lingoesObj.equals(this.currentObject)) {
                        message = R.string.msg_dict_already_in_download_queue;
                    } else {
                        message = R.string.msg_dict_downloading;
                    }

                    Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass call is what hands the intent to the worker thread, so it runs even when
        // nothing was queued.
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadDictionary(LingoesObj lingoesObj) {
        isDownloading = true;
        wakeLock.acquire();
        showProgressNotification(lingoesObj, false, 0);

        String errorMessage = null;
        try {
            String dictionaryFilePath;

            // A catalog download reuses a file already at the target path when its size is within
            // 5% of the catalog size, e.g. catalog 10,000,000 bytes and file 9,600,000 bytes
            // differ by 4%, so no download and no download event.
            if (lingoesObj.getLocalFilePath() == null) {
                dictionaryFilePath = getDownloadPath(lingoesObj.getFileName());
                File dictionaryFile = new File(dictionaryFilePath);
                if (!dictionaryFile.exists() || !isSizeClose(lingoesObj.getSize(), (int) dictionaryFile.length())) {
                    downloadFile(lingoesObj, dictionaryFilePath);
                    LingoesApplication.getInstance().sendEvent("DownloadDictionary", lingoesObj.getName());
                }
            } else {
                dictionaryFilePath = lingoesObj.getLocalFilePath();
                LingoesApplication.getInstance().sendEvent("ImportDictionary", lingoesObj.getName());
            }
            // Both branches end here with the path of the file to unpack.
            saveDictionary(lingoesObj, dictionaryFilePath);
            showStatusNotification(lingoesObj, getString(R.string.msg_add_dict_success));
        } catch (Exception e) {
            // The helpers throw exceptions whose messages are localized strings, so this text is
            // shown to the user as it stands.
            errorMessage = e.getMessage();
            showStatusNotification(lingoesObj, errorMessage);
            e.printStackTrace();
        }
        // Sent on success and after any Exception, before the queue entry is dropped; listeners
        // read success from the missing error message.
        broadcastAddDictCompleted(lingoesObj.getDictId(), errorMessage);
        wakeLock.release();
        isDownloading = false;
        downloadQueue.remove(lingoesObj);
        // Removes only the progress notification; the status notification uses id 128 and stays
        // visible.
        notificationManager.cancel(127);
    }

    // Sizes count as matching when they differ by less than 5%.
    private boolean isSizeClose(int expectedSize, int actualSize) {
        // An expected size of 0 returns false before any division; e.g. expected 200 and actual
        // 211 gives 11/200 = 0.055, not close, while 209 gives 0.045, close.
        return expectedSize != 0 && Math.abs((float) (actualSize - expectedSize) / (float) expectedSize) < 0.05;
    }

    private String getDownloadPath(String fileName) {
        SharedPreferences sharedPreferences = getSharedPreferences("tl_app", MODE_PRIVATE);
        // Cache storage is the default; the external folder is used only when the preference
        // chooses it and the folder exists or can be created, and any failure falls back to the
        // cache directory.
        int downloadOption = sharedPreferences.getInt("pref_download_folder", Constants.PREF_CACHE_STORAGE);
        if (downloadOption == Constants.PREF_EXTERNAL_STORAGE) {
            try {
                String externalDir = Environment.getExternalStorageDirectory()
                        + File.separator + "LingoesDictionary";
                File dir = new File(externalDir);
                if (dir.exists() || dir.mkdirs()) {
                    return externalDir + File.separator + fileName;
                } else {
                    return getCachePath(fileName);
                }
            } catch (Exception e) {
                return getCachePath(fileName);
            }
        }
        return getCachePath(fileName);
    }

    private String getCachePath(String fileName) {
        File internalDir = getCacheDir();
        return internalDir.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Tries the three download links in order, moving on whenever Analytics.openConnection returns
     * null. Any failure, including failures while writing the file, is rethrown with the generic
     * network error text. The caller ignores the boolean result.
     */
    private boolean downloadFile(LingoesObj lingoesObj, String filePath) throws Exception {
        try {
            URLConnection urlConnection = Analytics.openConnection(lingoesObj.getDownloadUrl());
            if (urlConnection == null) {
                urlConnection = Analytics.openConnection(lingoesObj.getDownloadLink1());
                if (urlConnection == null) {
                    urlConnection = Analytics.openConnection(lingoesObj.getDownloadLink2());
                    if (urlConnection == null)
                        throw new Exception(getString(R.string.error_network));
                }
            }
            long contentLength = urlConnection.getContentLength();
            // When the server gives no length, the catalog size is the denominator for the
            // percentage.
            if (contentLength <= 0)
                contentLength = lingoesObj.getSize();

            try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                 OutputStream outputStream = new FileOutputStream(filePath)) {
                long total = 0;
                byte[] data = new byte[1024];

                int count;
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // The product is computed as a long, so large files do not overflow; e.g.
                    // 3,072 of 4,096 bytes read gives 307,200 / 4,096 = 75.
                    int progress = (int) ((total * 100) / contentLength);
                    showProgressNotification(lingoesObj, false, progress);
                    // Broadcast after each read, while the notification changes only when the
                    // whole percentage changes.
                    broadcastDownloadProgress(lingoesObj.getDictId(), progress);
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(getString(R.string.error_network));
        }
    }

    private void saveDictionary(LingoesObj lingoesObj, String extractPath) throws Exception {
        File dictFile = new File(extractPath);
        // The file must exist, and its size must be within 5% of the catalog size unless that size
        // is 0 or less; otherwise a wrong-file or import error is thrown.
        if (dictFile.exists()) {
            if (lingoesObj.getSize() <= 0
                    || isSizeClose(lingoesObj.getSize(), (int) dictFile.length())) {

                final DictionaryUnpacker extractTask = new DictionaryUnpacker();

                // An import that the catalog does not know keeps the chosen language and its own count.
                DictionaryItem item = LingoesDatabase2.getInstance(this).getDictById(lingoesObj.getDictId()) != null
                        ? new DictionaryItem(lingoesObj)
                        : new DictionaryItem(lingoesObj.getDictId(), lingoesObj.getName(), lingoesObj.getFromLanguage(), "", 0, 0);
                item.setDbState(1);
                final DictionaryDatabase database = DictionaryDatabase.getInstance(item);

                // The start-of-extraction broadcast is sent only for imported files.
                if (lingoesObj.getLocalFilePath() != null) {
                    broadcastStartExtracting(lingoesObj.getDictId(), lingoesObj.getName());
                }
                try {
                    // Clears the table before filling it, so installing a dictionary again
                    // replaces its entries instead of adding to them.
                    database.resetTable();
                    // All addEntry calls from the listener fall inside this one transaction, which
                    // is also ended in the catch block.
                    database.beginTransaction();
                    extractTask.setListener(new ExtractListener() {
                        @Override
                        public void onEntry(String word, String json) {
                            database.addEntry(word, json);
                        }

                        @Override
                        public void onProgress(int progress) {
                            broadcastExtractProgress(lingoesObj.getDictId(), progress);
                            showProgressNotification(lingoesObj, true, progress);
                        }
                    });
                    extractTask.unpack(dictFile);
                    database.endTransaction();

                    LingoesDatabase appDatabase = LingoesDatabase.getInstance(this);
                    List<DictionaryItem> dictionaryItems = appDatabase.loadItems();
                    // The capacity comes from counting the rows just written, not from the
                    // catalog.
                    item.setCapacity(database.countWords());
                    // Replace an already installed copy, keeping its position in the list.
                    if (dictionaryItems.contains(item)) {
                        item.setOrder(dictionaryItems.get(dictionaryItems.indexOf(item)).getOrder());
                        dictionaryItems.set(dictionaryItems.indexOf(item), item);
                        LingoesDatabase.getInstance(this).saveOrder();
                    } else {
                        appDatabase.addItem(item);
                    }
                } catch (Throwable e) {
                    database.endTransaction();
                    int message = R.string.import_dictionary_error;
                    if (e instanceof OutOfMemoryError) {
                        message = R.string.out_of_memory_error;
                    } else if ("wrong file format".equalsIgnoreCase(e.getMessage())) {
                        message = R.string.error_wrong_file;
                    }
                    e.printStackTrace();
                    throw new Exception(getString(message));
                }
            } else {
                throw new Exception(getString(R.string.error_wrong_file));
            }
        } else {
            throw new Exception(getString(R.string.import_dictionary_error));
        }
    }

    private void showProgressNotification(LingoesObj lingoesObj, boolean isExtractProgress, int progress) {
        // Skips repeats of the same percentage so that the many chunks read during a download do
        // not each post a notification.
        if (progress == currentProgress) {
            return;
        }
        Analytics.createNotificationChannel(this, "Lingoes Download Channel", "Show Download and Extract progress", false);
        currentProgress = progress;
        String message = getString(isExtractProgress ? R.string.extracting : R.string.downloading)
                + ": " + progress + "%";
        notificationBuilder.setContentTitle(lingoesObj.getName())
                .setContentText(message)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_notify)
                .setProgress(100, progress, false);
        Notification notification = notificationBuilder.build();
        // Makes the progress notification an ongoing event; download and extraction share id 127,
        // so the extraction bar replaces the download bar.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(127, notification);
    }

    private void showStatusNotification(LingoesObj lingoesObj, String content) {
        Analytics.createNotificationChannel(this, "Lingoes Download Channel", "Show Download and Extract progress", false);
        // A fresh builder, so the progress bar and ongoing flag from the shared builder do not
        // carry over into the result message.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Lingoes Download Channel");
        builder.setContentTitle(lingoesObj.getName())
                .setContentText(content)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.ic_notify);
        Notification notification = builder.build();
        notificationManager.notify(128, notification);
    }

    private void broadcastStartExtracting(String dictId, String dictName) {
        Intent intent = new Intent("com.telritra.dict.lingoes.START_EXTRACTING");
        intent.putExtra("dict_id", dictId);
        intent.putExtra("dict_name", dictName);
        sendBroadcast(intent);
    }

    private void broadcastExtractProgress(String dictId, int progress) {
        Intent intent = new Intent("com.telritra.dict.lingoes.EXTRACT_PROGRESS");
        intent.putExtra("dict_id", dictId);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private void broadcastDownloadProgress(String dictId, int progress) {
        Intent intent = new Intent("com.telritra.dict.lingoes.DOWNLOAD_PROGRESS");
        intent.putExtra("dict_id", dictId);
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private void broadcastAddDictCompleted(String dictId, String errorMessage) {
        Intent intent = new Intent("com.telritra.dict.lingoes.ADD_DICT_COMPLETED");
        intent.putExtra("dict_id", dictId);
        // Success is defined as the absence of an error message.
        intent.putExtra("is_add_success", errorMessage == null);
        intent.putExtra("error_message", errorMessage);
        sendBroadcast(intent);
    }

}
