/*
 * Callbacks for a search outcome: matching definitions, a batch of suggestions with a reset flag,
 * or no results.
 */
package com.telritra.dict.lingoes.lifecycle;

import com.telritra.dict.lingoes.models.WordDefinition;

import java.util.List;

public interface SearchResultListener {
    void onWordsFound(List<WordDefinition> words);

    void onSuggestionsLoaded(List<String> suggestions, boolean reset);

    void onNoResults();
}
