/*
 * Holds one voice package's metadata and install state, and builds file paths from them. Audio
 * paths are formed as the voice data directory from AppSettings, then folder, then a
 * first-character subfolder, then the word with ".mp3". The zip path lives in the app cache
 * directory. The three status properties compare state with the companion constants.
 */
package com.telritra.dict.lingoes.data.entities

import android.content.Context
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.preferences.AppSettings
import java.io.File

class VoicePackageEntity(
    var id: Int = 0,
    var language: String = "",
    var name: String = "",
    var region: String = "",
    var numOfWord: Int = 0,
    var size: Long = 0,
    var downloadUrl: String = "",
    var folder: String? = "",
    var downloadId: Long = 0,
    var downloadProgress: Int = 0,
    var state: Int = STATE_NOT_DOWNLOAD,
    var selectedOrder: Int = 100
) {

    fun getDescription(context: Context): String {
        return (context.getString(R.string.language) +
                ": " + language + "-" + region + "   |   " +
                context.getString(R.string.num_of_word) +
                ": " + numOfWord)
    }

    fun getVoicePathLowCase(word: String): String? {
        // An empty word throws here, since word[0] has no character to read.
        val ch = word[0]
        // Only an ASCII letter or digit as first character gives a path; any other start returns
        // null. For example "apple" with folder "en" gives voiceDataPath/en/a/apple.mp3, and "7up"
        // gives voiceDataPath/en/0-9/7up.mp3.
        if ((ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9')) {
            var key = ch.toString() + ""
            if (ch in '0'..'9') key = "0-9"
            return (AppSettings.getInstance().voiceDataPath + File.separator + folder + File.separator
                    + key.lowercase() + File.separator + word + ".mp3")
        }
        return null
    }

    /**
     * Same as getVoicePathLowCase except the subfolder is upper-cased: "apple" maps to
     * .../A/apple.mp3. The word itself keeps its own case, and digits still map to "0-9".
     */
    fun getVoicePathUpCase(word: String): String? {
        val ch = word[0]
        if ((ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9')) {
            var key = ch.toString() + ""
            if (ch in '0'..'9') key = "0-9"
            return (AppSettings.getInstance().voiceDataPath + File.separator + folder + File.separator
                    + key.uppercase() + File.separator + word + ".mp3")
        }
        return null
    }

    fun getZipFilePath(context: Context): String {
        return context.cacheDir.absolutePath + File.separator + folder + ".zip"
    }

    /**
     * PENDING_DOWNLOAD and UNINSTALLING make all three status properties false.
     */
    val isNotInstall: Boolean
        get() = state == STATE_NOT_DOWNLOAD

    val isInstalling: Boolean
        get() = state == STATE_DOWNLOADING || state == STATE_EXTRACTING

    val isInstalled: Boolean
        get() = state == STATE_INSTALLED

    companion object {
        const val TABLE_NAME = "voice_package"
        const val STATE_NOT_DOWNLOAD = 0
        const val STATE_PENDING_DOWNLOAD = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_EXTRACTING = 3
        const val STATE_INSTALLED = 4
        const val STATE_UNINSTALLING = 5
    }
}
