/*
 * Holds one dictionary's catalog record: names, languages, download identifiers and links, size,
 * word count, grade, local file path and state, and an online flag, each with a plain getter and
 * setter. Equality and hashing use dictId alone. The file-name, database-name and download-URL
 * helpers all build on name, so they depend on name having been set.
 */
package com.telritra.dict.lingoes.models;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class LingoesObj implements Serializable {

    /**
     * A template with two %s slots: the download id, then the URL-encoded name, which the template
     * follows with a file extension.
     */
    private static final String DOWNLOAD_ENDPOINT = "https://www.dropbox.com/s/%s/%s.ld2?dl=1";

    private String sizeString;
    private String description;
    private String author;
    private int size;
    private String dropboxId;
    private String update;
    private String toLanguage;
    private String localFilePath;
    private String name;
    private String fromLanguage;
    private String dictId;
    private String edition;
    //tong so tu
    private int totalWord;
    private String downloadLink2;
    private String version;
    private String downloadLink1;
    private int id;
    private int grade;
    private int localFileState;
    /**
     * Stored as a boolean but also exposed as an int through getIsOnline and setIsOnline.
     */
    private boolean isOnline = false;

    @Override
    public boolean equals(Object obj) {
        // An object with a null dictId equals no object.
        if (dictId != null){
            return dictId.equals(((LingoesObj)obj).dictId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null dictId hashes to 0.
        return dictId == null ? 0 : dictId.hashCode();
    }

    public String getAuthor() {
        return author;
    }

    public String getDbName(){
        // Builds the name as name + ".db"; this differs from DictionaryItem.getDbName, which
        // builds "lingoes_" + id + ".db".
        return name+".db";
    }

    public String getDescription() {
        return description;
    }

    public String getDictId() {
        return dictId;
    }

    public String getDownloadLink1() {
        return downloadLink1;
    }

    public String getDownloadLink2() {
        return downloadLink2;
    }


    public String getDownloadUrl() {
        try {
            // URLEncoder turns spaces into "+", and the replace changes those to "%20"; for
            // example, "My Dict" becomes "My%20Dict". A literal plus in the name is already
            // encoded as "%2B", so the replace does not touch it.
            return String.format(
                    Locale.US,
                    DOWNLOAD_ENDPOINT,
                    dropboxId,
                    URLEncoder.encode(name, "UTF-8")
                            .replaceAll("\\+", "%20")
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Every Java platform must support UTF-8, so this empty-string fallback is not expected to
        // be reached.
        return "";
    }

    public String getDropboxId() {
        return dropboxId;
    }

    public String getEdition() {
        return edition;
    }

    public String getFileName() {
        // For example, name "Vocab" gives "Vocab.ld2".
        return name+".ld2";
    }

    public String getFromLanguage() {
        return fromLanguage;
    }

    public int getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIsOnline() {
        // true maps to 1 and false maps to 0.
        return isOnline ? 1 : 0;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public int getLocalFileState() {
        return localFileState;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getSizeString() {
        return sizeString;
    }

    public String getToLanguage() {
        return toLanguage;
    }

    public int getTotalWord() {
        return totalWord;
    }

    public String getUpdate() {
        return update;
    }

    public String getVersion() {
        return version;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public void setDownloadLink1(String downloadLink1) {
        this.downloadLink1 = downloadLink1;
    }

    public void setDownloadLink2(String downloadLink2) {
        this.downloadLink2 = downloadLink2;
    }

    public void setDropboxId(String dropboxId) {
        this.dropboxId = dropboxId;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setFromLanguage(String fromLanguage) {
        this.fromLanguage = fromLanguage;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsOnline(int isOnline) {
        // Only 1 sets the flag; 0, 2 or any other value clears it.
        this.isOnline = isOnline == 1;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setLocalFileState(int localFileState) {
        this.localFileState = localFileState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public void setToLanguage(String toLanguage) {
        this.toLanguage = toLanguage;
    }

    public void setTotalWord(int totalWord) {
        this.totalWord = totalWord;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
