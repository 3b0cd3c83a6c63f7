/*
 * Bundles a searched keyword with its result lines, the dictionary used (may be null) and a
 * history flag.
 */
package com.telritra.dict.lingoes.data.model

import com.telritra.dict.lingoes.data.entities.LingoesDictEntity

class SearchResult(
    val keyWord: String,
    val result: List<String>,
    val currentDict: LingoesDictEntity?,
    val isHistory: Boolean = false
)
