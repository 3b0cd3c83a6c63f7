package com.telritra.dict.lingoes.data.entities

import androidx.room.TypeConverter

/**
 * Converter that converts [DictState] to its ordinal and vice versa.
 */
class DictStateTypeConverter {
    @TypeConverter
    fun intToDictState(value: Int?): DictState? {
        return DictState.values().firstOrNull { it.ordinal == value }
    }

    @TypeConverter
    fun dictStateToInt(value: DictState?): Int? {
        return value?.ordinal
    }
}
