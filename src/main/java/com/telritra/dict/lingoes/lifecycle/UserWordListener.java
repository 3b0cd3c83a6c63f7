/*
 * Notices from UserWordDatabase: a saved favorite, or a removed favorite or recent word.
 */
package com.telritra.dict.lingoes.lifecycle;

import com.telritra.dict.lingoes.models.UserWord;

public interface UserWordListener {
    void onWordSaved(UserWord word);
    void onWordRemoved(String word);
}
