/*
 * Captures the List<WordExample> type so Gson can parse generic lists.
 */
package com.telritra.dict.lingoes.data.entities

import com.google.gson.reflect.TypeToken

class WordExampleListTypeToken : TypeToken<List<WordExample>?>()
