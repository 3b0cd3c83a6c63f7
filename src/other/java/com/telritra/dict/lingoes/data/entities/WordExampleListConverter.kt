/*
 * Room converter that stores a list of WordExample as a JSON string and reads it back with Gson.
 */
package com.telritra.dict.lingoes.data.entities

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.telritra.core.extensions.toJson

class WordExampleListConverter {

    @TypeConverter
    fun fromExamples(examples: List<WordExample>): String {
        return examples.toJson()
    }

    @TypeConverter
    fun toExample(data: String): List<WordExample> {
        return try {
            // A null parse result, such as for the text "null", and any exception both give an
            // empty list.
            Gson().fromJson<List<WordExample>>(
                data,
                WordExampleListTypeToken().type
            ) ?: listOf()
        } catch (e: JsonParseException) {
            listOf()
        } catch (e: Exception) {
            return listOf()
        }
    }
}
