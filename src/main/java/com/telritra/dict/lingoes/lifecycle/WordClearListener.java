/*
 * Callbacks for when the recent-lookup list or the favorites list has been cleared.
 */
package com.telritra.dict.lingoes.lifecycle;

public interface WordClearListener {
    void onRecentCleared();
    void onFavoritesCleared();
}
