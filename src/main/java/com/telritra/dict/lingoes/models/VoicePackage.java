/*
 * Describes a downloadable voice package, filled in by Gson from JSON through the SerializedName
 * keys. It also carries install state that callers update as a download proceeds: the download id,
 * the State stage and a progress value. Identity is the numeric id alone, so a package parsed
 * again from JSON matches the one already held. getDescription builds a display line from string
 * resources reached through the application singleton, so it needs no Context argument.
 */
package com.telritra.dict.lingoes.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;

/*
    VoicePackage is used to describe a voice package.
    It also holds download state information so it can be displayed
    after the package is parsed from json
 */
public class VoicePackage {
    /**
     * Stages a package moves through; a freshly parsed package without a stored state starts at
     * NOT_INSTALLED.
     */
    public enum State {
        NOT_INSTALLED, // Not installed yet
        DOWNLOADING, // Downloading
        UNPACKING, // Extracting downloaded data
        INSTALLED // All data has been saved to the local device
    }

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("language")
    private String language;

    @SerializedName("region")
    private String region;

    @SerializedName("numOfWord")
    private int numOfWord;

    @SerializedName("size")
    private long size;

    @SerializedName("folder")
    private String folder;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    /**
     * The class has only the implicit no-argument constructor, so Gson runs these initializers and
     * a JSON record without downloadId keeps -1 until setDownloadId is called.
     */
    @SerializedName("downloadId")
    private long downloadId = -1;

    /**
     * Written under the package_state key, so the stage survives a round trip through JSON; a
     * record without that key keeps NOT_INSTALLED.
     */
    @SerializedName("package_state")
    private State mState = State.NOT_INSTALLED;

    private int downloadProgress = 0;

    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        VoicePackage other = (VoicePackage) obj;
        // Equality compares ids only, so name, size or state changes do not affect matching;
        // hashCode returns the same id to stay consistent with this.
        return id == other.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getDescription() {
        // Example: language "en", region "US" and 5000 words give "<language label>: en-US   |
        // <word count label>: 5000", with the labels taken from resources.
        Context context = LingoesApplication.getInstance();
        return context.getString(R.string.language) + ": " + (language+"-"+region)
                + "   |   " + context.getString(R.string.num_of_word) + ": " + numOfWord;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFolder() {
        return folder;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public int getNumOfWord() {
        return numOfWord;
    }

    public String getRegion() {
        return region;
    }

    public long getSize() {
        return size;
    }

    public State getState() {
        return mState;
    }

    /**
     * Only INSTALLED counts; a package still DOWNLOADING or UNPACKING reports false.
     */
    public boolean isInstalled() {
        return mState == State.INSTALLED;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumOfWord(int numOfWord) {
        this.numOfWord = numOfWord;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(State state) {
        this.mState = state;
    }
}
