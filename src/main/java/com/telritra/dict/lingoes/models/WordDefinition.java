package com.telritra.dict.lingoes.models;

import java.io.Serializable;

/*
    A WordDefinition consists of three member: mWord - a string, the word itself,
    mDefinition - a string that describes meaning of the word
    mDictionary - A DictionaryItem that is linked to this word
 */
public class WordDefinition implements Serializable{
    private String mWord;
    private String mDefinition;
    /**
     * Java serialization of this object also serializes mDictionary, so DictionaryItem must be
     * serializable for that to succeed.
     */
    private DictionaryItem mDictionary;

    public WordDefinition(String word, String definition, DictionaryItem dictionary) {
        mWord = word;
        mDefinition = definition;
        mDictionary = dictionary;
    }

    public String getDefinition() {
        return mDefinition;
    }

    public DictionaryItem getDictionary() {
        return mDictionary;
    }

    public String getWord() {
        return mWord;
    }

    public void setDefinition(String definition) {
        this.mDefinition = definition;
    }

    public void setDictionary(DictionaryItem dictionary) {
        this.mDictionary = dictionary;
    }

    public void setWord(String word) {
        this.mWord = word;
    }
}
