/*
 * Installs downloaded dictionaries one at a time from intents sent to this service. onStartCommand
 * runs first for each intent, queuing or cancelling an item, and only then does super pass the
 * intent to onHandleIntent, which drains the queue through startExtract. A .ld item is imported
 * through the dictionary's word DAO, while a RAR item is unpacked into the database folder,
 * renamed and migrated. Progress and results are written to the entity, stored through the DAO and
 * posted as AppEvents, and a foreground notification shows the progress; a failing RAR item starts
 * a new download through DownloadFileService.
 */
package com.telritra.dict.lingoes.services

import android.app.IntentService
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.github.junrar.UnrarCallback
import com.github.junrar.volume.Volume
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.telritra.core.extensions.toJson
import com.telritra.core.utils.AppEvents
import com.telritra.core.utils.ArchiveUtils
import com.telritra.dict.lingoes.LingoesApplication
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.dao.LingoesDictDao
import com.telritra.dict.lingoes.data.db.DictionaryDb
import com.telritra.dict.lingoes.data.entities.DictState
import com.telritra.dict.lingoes.data.entities.LingoesDictEntity
import com.telritra.dict.lingoes.data.migration.DictDbMigrator
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity
import com.telritra.dict.lingoes.features.manager.download.DownloadDictActivity
import com.telritra.dict.lingoes.utils.createNotificationChanel
import com.telritra.dict.lingoes.utils.extensions.getDbFileName

import java.io.File
import java.util.Collections

import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.koin.core.context.GlobalContext

import util.logging.Logger

class ExtractLingoesService : IntentService("ExtractLingoesService") {
    companion object {
        private const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"
        private const val EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE"

        /**
         * File type codes carried in EXTRA_FILE_TYPE; getExtractData drops any intent whose type
         * is neither of these.
         */
        const val TYPE_LD = 0
        const val TYPE_RAR = 1

        private const val ACTION_EXTRACT = "action_extract"
        private const val ACTION_CANCEL_EXTRACT = "action_cancel_extract"

        private const val EXTRA_DATA = "extra_data_in_json"
        const val NOTIFICATION_ID = 128

        /**
         * Builds an ACTION_EXTRACT intent whose extras are the entity as JSON, the type code and
         * the path, and starts the service with it.
         */
        fun startExtract(context: Context, data: LingoesDictEntity, type: Int, filePath: String) {
            val intent = Intent(context, ExtractLingoesService::class.java)
            intent.action = ACTION_EXTRACT
            intent.putExtraData(data, type, filePath)
            context.startService(intent)
        }

        private fun Intent.putExtraData(
            data: LingoesDictEntity,
            type: Int,
            filePath: String? = null
        ): Intent {
            putExtra(EXTRA_DATA, data.toJson())
            putExtra(EXTRA_FILE_TYPE, type)
            putExtra(EXTRA_FILE_PATH, filePath)
            return this
        }
    }

    private var isExtracting = false
    private var forceCancelExtract = false
    private var isNotificationShowing = false
    /**
     * Pending work shared between onStartCommand and the worker thread; removals are wrapped in
     * synchronized blocks because removeAll with a predicate is a compound operation.
     */
    private val extractQueue = Collections.synchronizedList(mutableListOf<ExtractingItem>())
    private val mNotificationManager: NotificationManagerCompat
    private val mNotificationBuilder: NotificationCompat.Builder
    private val mNotificationIcon: Bitmap

    /**
     * Resolved from Koin on first use, not at construction.
     */
    private val lingoesDao: LingoesDictDao by lazy {
        GlobalContext.get().koin.get<LingoesDictDao>()
    }

    /**
     * Runs in the constructor, so it takes the notification manager and launcher icon from
     * LingoesApplication.instance; the builder's channel id must match the one passed to
     * createNotificationChanel.
     */
    init {
        mNotificationManager = NotificationManagerCompat.from(LingoesApplication.instance)
        mNotificationBuilder =
            NotificationCompat.Builder(this, "Lingoes Download Channel")
        mNotificationIcon = BitmapFactory.decodeResource(LingoesApplication.instance.resources, R.mipmap.ic_launcher)
    }

    /**
     * Every ACTION_EXTRACT intent triggers a drain of the whole queue, so a later call may find
     * the queue empty and return at once.
     */
    override fun onHandleIntent(intent: Intent?) {
        Logger.log("Receive download intent $intent")
        when (intent?.action) {
            ACTION_EXTRACT -> {
                startExtract()
            }
        }
    }

    /**
     * Queuing happens here, before the intent reaches onHandleIntent, so an item is already in the
     * queue when its extraction starts.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("onStartCommand intent $intent")
        when (intent?.action) {
            ACTION_EXTRACT -> {
                addPendingDownload(intent)
            }
            ACTION_CANCEL_EXTRACT -> {
                cancelDownload(intent)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returns null when the JSON extra is missing or cannot be parsed, or when the type code is
     * unknown; the path may still be null.
     */
    private fun Intent.getExtractData(): ExtractingItem? {
        val dictStringData = getStringExtra(EXTRA_DATA)
            ?: return null
        val entity = try {
            val jsonToList = object : TypeToken<LingoesDictEntity>() {}.type
            Gson().fromJson<LingoesDictEntity>(dictStringData, jsonToList)

        } catch (e: JsonParseException) {
            null
        } ?: return null
        val path = getStringExtra(EXTRA_FILE_PATH)

        return when (getIntExtra(EXTRA_FILE_TYPE, -1)) {
            TYPE_RAR -> ExtractingItem(entity, TYPE_RAR, path)
            TYPE_LD -> ExtractingItem(entity, TYPE_LD, path)
            else -> null
        }
    }

    /**
     * Duplicates are decided by dictionary id, so a second request for the same dictionary is
     * dropped while the first is pending.
     */
    private fun addPendingDownload(intent: Intent) {
        val item = intent.getExtractData() ?: return
        if (!extractQueue.contains(item)) {
            extractQueue.add(item)
        }
    }

    /**
     * Only when the dictionary matches the last queued item and an extraction is running is the
     * cancel flag set; otherwise every queued item with that dictionary id is removed.
     */
    private fun cancelDownload(intent: Intent) {
        val item = intent.getExtractData() ?: return
        val lastItem = extractQueue.lastOrNull()
        if (lastItem == item && isExtracting) {
            forceCancelExtract = true
        } else {
            synchronized(extractQueue) { extractQueue.removeAll { it == item } }
        }
    }

    /**
     * Locked on the service instance and guarded by isExtracting, so only one extraction runs at a
     * time.
     */
    @Synchronized
    private fun startExtract() {
        if (isExtracting) return
        isExtracting = true
        // The head item is processed and then removed along with all its duplicates; an item with
        // a null path is removed without any work.
        val item = extractQueue.firstOrNull()
        if (item != null) {
            item.filePath?.let {
                when (item.type) {
                    TYPE_LD -> {
                        lingoesDao.insert(item.entity)
                        extractLdFile(item, it)
                    }
                    TYPE_RAR -> {
                        try {
                            extractDictionary(item, it)
                        } catch (e: Exception) {
                            // Fall back to downloading the dictionary again
                            DownloadFileService.startDownload(this, item.entity, 0)
                        }
                    }
                }
            }
            synchronized(extractQueue) { extractQueue.removeAll { it == item } }
        }
        isExtracting = false
        // Recurses until the queue is empty, which picks up items added during the extraction.
        if (extractQueue.isNotEmpty()) {
            startExtract()
        }
    }

    /**
     * The .ld import only runs if the file exists and either no expected size is known or the
     * length is within 20% of it; otherwise nothing is imported and no state is posted.
     */
    private fun extractLdFile(extractItem: ExtractingItem, filePath: String) {
        val file = File(filePath)
        val dictEntity = extractItem.entity
        if (file.exists()
            && (dictEntity.size <= 0 || isMatchLength(dictEntity.size.toInt(), file.length().toInt()))
        ) {
            try {
                val repository = DictionaryDb.getInstance(this, dictEntity)
                // Each progress value updates both the notification and the stored entity state.
                repository.wordDao().extractAndImportDictionary(file) { progress ->
                    showProgressNotification(dictEntity, progress)
                    extractItem.onProgressUpdate(progress)
                }
                extractItem.onExtractFinish()
            } catch (throwable: Throwable) {
                handleExtractError(extractItem, throwable)
            } finally {
                dismissNotification()
            }
        }
    }

    /**
     * A missing or wrongly sized archive throws, and startExtract answers that by starting a new
     * download.
     */
    private fun extractDictionary(extractItem: ExtractingItem, filePath: String) {
        val dictEntity = extractItem.entity
        val file = File(filePath)

        if (!file.exists()
            || (dictEntity.size > 0 && !isMatchLength(dictEntity.rarFileSize.toInt(), file.length().toInt()))
        ) {
            throw Exception("Downloaded file is invalid, please try to download again")
        }
        // Unpacking goes into the folder that holds the dictionary's database file.
        val extractPath = getDatabasePath(dictEntity.getDbFileName()).parentFile

        extractPath?.let { dir ->
            try {
                // Snapshot of the folder taken before unpacking, so renameDbFile can tell which
                // .db file is new.
                val oldFiles = if (dir.isDirectory) {
                    dir.listFiles() ?: emptyArray()
                } else emptyArray()

                ArchiveUtils.extractRarFile(
                    file,
                    dir,
                    object : UnrarCallback {
                        // Returns false for every further volume, so only the given archive is
                        // read.
                        override fun isNextVolumeReady(volume: Volume?): Boolean {
                            return false
                        }

                        override fun volumeProgressChanged(uncompressedSize: Long, totalSize: Long) {
                            if (totalSize > 0) {
                                // Multiplies before dividing in Long, so 30 of 120 bytes gives 100
                                // * 30 / 120 = 25 rather than 0.
                                val progress = (100 * uncompressedSize / totalSize).toInt()
                                showProgressNotification(dictEntity, progress)
                                extractItem.onProgressUpdate(progress)
                            }
                        }
                    }
                )
                // Rename, migration and the finish state follow in that order; a failure in any of
                // them, including a null entity name in renameDbFile, is caught and reported as an
                // install error.
                renameDbFile(dictEntity, dir, oldFiles)
                migrateDbFromRar(dictEntity)
                extractItem.onExtractFinish()
            } catch (throwable: Throwable) {
                handleExtractError(extractItem, throwable)
            } finally {
                dismissNotification()
            }
        } ?: extractItem.onExtractError("Can't found data folder")
    }

    /**
     * Picks the message resource by error kind; the message test ignores case, and a null message
     * falls through to the generic import error.
     */
    private fun handleExtractError(extractItem: ExtractingItem, error: Throwable) {
        val errorMsg = getString(
            when {
                error is OutOfMemoryError -> {
                    R.string.out_of_memory_error
                }
                error.message.equals("wrong file format", true) -> {
                    R.string.error_wrong_file
                }
                else -> {
                    R.string.import_dictionary_error
                }
            }
        )
        extractItem.onExtractError(errorMsg)
    }

    private fun renameDbFile(entity: LingoesDictEntity, dbFolder: File, beforeFile: Array<File>) {
        // Expected name after unpacking, for example "En Vi" becomes "En_Vi.db".
        val dbFileName = entity.name!!.replace(" ", "_") + ".db"
        var dbFile = File(dbFolder, dbFileName)
        if (!dbFile.exists()) {
            val files: Array<File> = if (dbFolder.isDirectory) {
                dbFolder.listFiles() ?: emptyArray()
            } else emptyArray()

            // pick the first new .db file that did not exist before extracting
            for (file in files) {
                if (file.name.endsWith(".db")
                    && beforeFile.count { old -> file.name == old.name } == 0
                ) {
                    dbFile = file
                    break
                }
            }
        }
        // If neither the expected name nor a new .db file is found, nothing is renamed.
        if (dbFile?.exists() == true) {
            dbFile?.renameTo(getDatabasePath(entity.getDbFileName()))
        }
    }

    /**
     * The migrator runs synchronously, while the check query runs later in GlobalScope, so the
     * finish state has already been posted when a failed check starts a new download.
     */
    private fun migrateDbFromRar(entity: LingoesDictEntity) {
        DictDbMigrator(entity).migrate()
        val dictDB = DictionaryDb.getInstance(this, entity)
        val dao = dictDB.wordDao()
        GlobalScope.launch {
            try {
                val wd = dao.queryWordDefinition("test")
                Logger.log("Migrate success: ${wd?.word} -> ${wd?.definitionInText}")
            } catch (e: IllegalStateException) {
                // download the dictionary again on failure
                DownloadFileService.startDownload(this@ExtractLingoesService, entity, 0)
            }
        }
    }

    /**
     * Accepts a length within 20% of the expected size: with 1000 expected, 1150 gives 0.15 and
     * passes while 1250 gives 0.25 and fails; zero expected is always rejected, which also avoids
     * dividing by zero.
     */
    private fun isMatchLength(fileSize: Int, length: Int): Boolean {
        if (fileSize == 0) {
            return false
        }
        return abs((length - fileSize).toFloat() / fileSize) < 0.2
    }

    private fun showProgressNotification(extractingItem: LingoesDictEntity, progress: Int) {
        // Title and progress are set on the shared builder each time, so both branches below build
        // from the latest values.
        mNotificationBuilder.setContentTitle(
            getString(
                R.string.format_extracting_title,
                extractingItem.name
            )
        )
            .setContentText(getString(R.string.format_progress, progress))
            .setProgress(100, progress, false)

        // When isNotificationShowing is false, the channel is created, a tap intent opening
        // DownloadDictActivity above MainDictionaryActivity is attached, and the service is
        // promoted with startForeground; otherwise the existing notification id is reissued
        // through the manager.
        if (!isNotificationShowing) {
            // show extract progress in notification bar
            createNotificationChanel(
                this,
                "Lingoes Download Channel",
                "Show Download and Extract progress",
                false
            )
            val contentIntent =
                TaskStackBuilder.create(this)
                    .addNextIntent(
                        Intent(
                            applicationContext,
                            MainDictionaryActivity::class.java
                        )
                    )
                    .addNextIntent(
                        Intent(
                            applicationContext,
                            DownloadDictActivity::class.java
                        )
                    )
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            mNotificationBuilder.setLargeIcon(mNotificationIcon)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(contentIntent)
            val notification: Notification = mNotificationBuilder.build()
            // Marks the notification as ongoing so the user cannot swipe it away during
            // extraction.
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
            startForeground(NOTIFICATION_ID, notification)
        } else {
            val notification: Notification = mNotificationBuilder.build()
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
            mNotificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Leaves the foreground state and removes the progress notification.
     */
    private fun dismissNotification() {
        stopForeground(true)
    }

    private fun updateLingoesDictState(
        entity: LingoesDictEntity,
        state: DictState,
        progress: Int = 0
    ) {
        // The entity is changed in place, so the DAO update and the posted event carry the new
        // state and progress. Blocking keeps the updates in the order they are made.
        runBlocking {
            entity.apply {
                dictState = state
                this.progress = progress
            }
            lingoesDao.updateDictionaryState(entity)
            AppEvents.post("ACTION_UPDATE_DICTIONARY_STATE", entity)
        }
    }

    /**
     * Inner so that its callbacks can reach the service's updateLingoesDictState and DAO.
     */
    private inner class ExtractingItem(
        val entity: LingoesDictEntity,
        val type: Int,
        val filePath: String?
    ) {
        fun onProgressUpdate(progress: Int) {
            updateLingoesDictState(entity, DictState.EXTRACTING, progress)
        }

        fun onExtractFinish() {
            updateLingoesDictState(entity, DictState.INSTALLED)
        }

        /**
         * The state is reset before the error message is posted, so listeners see the
         * NOT_INSTALLED state first.
         */
        fun onExtractError(message: String) {
            updateLingoesDictState(entity, DictState.NOT_INSTALLED)
            AppEvents.post("ACTION_DICTIONARY_INSTALL_ERROR", message)
        }

        // Each intent carries its own copy of the entity, so items match by dictionary id.
        override fun equals(other: Any?) = other is ExtractingItem && other.entity.dictId == entity.dictId

        override fun hashCode() = entity.dictId.hashCode()
    }
}
