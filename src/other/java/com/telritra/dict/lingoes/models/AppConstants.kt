/*
 * Holds app-wide constants: permission name arrays for storage and the microphone, a purchase SKU
 * string, a data file name, and a list of language display names with a lookup that turns a
 * display name into a short language code. The public list and the private map use the same
 * display names, so any name picked from the list resolves to its own code.
 */
package com.telritra.dict.lingoes.models

object AppConstants {

    val PERMISSIONS_STORAGE = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    val PERMISSIONS_RECORD = arrayOf("android.permission.RECORD_AUDIO")

    const val SKU_UPGRADE: String = "upgrade_premium"

    val supportedLanguages: List<String> = listOf(
        "Arabic", "Armenian", "Chinese (S)", "Chinese (T)", "Croatian", "Czech", 
        "Dutch", "English", "Esperanto", "French", "German", "Greek", "Hebrew", 
        "Hungarian", "Indonesian", "Italian", "Japanese", "Kazakh", "Korean", 
        "Latin", "Mongolian", "Norwegian", "Persian", "Polish", "Portuguese", 
        "Russian", "Serbian", "Spanish", "Swedish", "Tajik", "Thai", "Turkish", 
        "Ukrainian", "Urdu", "Vietnamese"
    )

    /**
     * Both Chinese entries map to "zh", so the returned code alone cannot tell the simplified and
     * traditional variants apart.
     */
    private val supportedLanguagesMap: Map<String, String> = mapOf(
        "Arabic" to "ar", "Armenian" to "hy", "Chinese (S)" to "zh", "Chinese (T)" to "zh", 
        "Croatian" to "hr", "Czech" to "cs", "Dutch" to "nl", "English" to "en", 
        "Esperanto" to "eo", "French" to "fr", "German" to "de", "Greek" to "el", 
        "Hebrew" to "he", "Hungarian" to "hu", "Indonesian" to "id", "Italian" to "it", 
        "Japanese" to "ja", "Kazakh" to "kk", "Korean" to "ko", "Latin" to "la", 
        "Mongolian" to "mn", "Norwegian" to "no", "Persian" to "fa", "Polish" to "pl", 
        "Portuguese" to "pt", "Russian" to "ru", "Serbian" to "sr", "Spanish" to "es", 
        "Swedish" to "sv", "Tajik" to "tg", "Thai" to "th", "Turkish" to "tr", 
        "Ukrainian" to "uk", "Urdu" to "ur", "Vietnamese" to "vi"
    )

    const val DATA_FILE_NAME: String = "lingoes_data"

    fun getLanguageCode(language: String?): String {
        // Unknown names and null fall back to "en"; for example "Thai" gives "th", while "Klingon"
        // or null both give "en".
        return supportedLanguagesMap[language] ?: "en"
    }
}
