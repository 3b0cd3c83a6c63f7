/*
 * Holds a word the user looked up, with an optional definition, language, lookup date and favorite
 * flag. Identity rests on the word text alone: equals and hashCode ignore the other fields, so two
 * lookups of the same word count as one entry in a hash-based collection.
 */
package com.telritra.dict.lingoes.models;

import java.io.Serializable;

/*
    UserWord is used to represent a word and its definition that user looked up
 */
public class UserWord implements Serializable{
    private String mWord;
    private String mDefinition;
    private String mLanguage;
    private String mLookupDate;
    private boolean mIsFavorite;

    /**
     * The two-argument form leaves the definition and language null and marks the word as not a
     * favorite.
     */
    public UserWord(String word, String lookupDate) {
        mIsFavorite = false;
        mWord = word;
        mLookupDate = lookupDate;
    }

    public UserWord(String word, String definition, String language, String lookupDate, boolean isFavorite) {
        mWord = word;
        mDefinition = definition;
        mLanguage = language;
        mLookupDate = lookupDate;
        mIsFavorite = isFavorite;
    }

    @Override
    public boolean equals(Object o) {
        // Entries with the same word text are equal whatever their dates or favorite flags, which
        // matches hashCode below.
        return mWord.equals(((UserWord)o).getWord());
    }

    @Override
    public int hashCode() {
        return mWord.hashCode();
    }

    public String getDefinition() {
        return mDefinition;
    }

    public String getLookupDate() {
        return mLookupDate;
    }

    public String getWord() {
        return mWord;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

}
