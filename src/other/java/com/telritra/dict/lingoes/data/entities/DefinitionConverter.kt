/*
 * Room converter between text and its CompressUtils-compressed bytes. Reading gives null on any
 * exception, and writing gives null only on IOException.
 */
package com.telritra.dict.lingoes.data.entities

import androidx.room.TypeConverter

import com.telritra.dict.lingoes.utils.CompressUtils

import java.io.IOException

class DefinitionConverter {

    @TypeConverter
    fun fromData(data: ByteArray): String? {
        return try {
            CompressUtils.decompress(data)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun toData(value: String): ByteArray? {
        return try {
            CompressUtils.compress(value)
        } catch (e: IOException) {
            null
        }
    }
}
