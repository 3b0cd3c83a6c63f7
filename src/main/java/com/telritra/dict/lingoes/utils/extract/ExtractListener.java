/*
 * Receives one call per unpacked entry, and a percentage from 0 to 100 whenever it changes.
 */
package com.telritra.dict.lingoes.utils.extract;

public interface ExtractListener {
    void onEntry(String word, String json);

    void onProgress(int progress);
}
