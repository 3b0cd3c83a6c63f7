/*
 * Describes a downloadable archive: its size, name, URL and zip destination, plus hooks to report
 * progress, unzip and reset.
 */
package com.telritra.dict.lingoes.services;

import java.io.File;

public interface DownloadTask {
    long getSize();

    String getName();

    String getDownloadUrl();

    File getZipFile();

    void startUnzip();

    void setProgress(int progress);

    void reset();
}
