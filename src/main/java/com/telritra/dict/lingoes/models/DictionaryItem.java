/*
 * Describes one dictionary, either by wrapping a LingoesObj or through fields set directly. When
 * the wrapped object is present, the id, capacity and language getters take their values from it;
 * otherwise they use the local fields. Equality and hashing go by dictionary id, and the id also
 * forms the database file name.
 */
package com.telritra.dict.lingoes.models;

import java.io.Serializable;

public class DictionaryItem implements Serializable{

    public static final int INTERNAL_TABLE = 0;
    public static final int EXTERNAL_TABLE = 1;

    private String mDictionaryID;
    private String mDictionaryName;
    private String mDictionaryLanguage;
    private String mShortName;
    /**
     * Order defaults to 100. Capacity defaults to -1, which getCapacity returns when there is no
     * wrapped object and no capacity has been set.
     */
    private int mOrder = 100;
    private int mDbState = INTERNAL_TABLE;
    private int mCapacity = -1;

    private LingoesObj mLingoesObj;


    /**
     * This constructor leaves the local id, name and language null. Setters still write the local
     * fields, which the id, capacity and language getters ignore while the wrapped object is
     * present.
     */
    public DictionaryItem(LingoesObj lingoesObj) {
        mLingoesObj = lingoesObj;
    }

    public DictionaryItem(String dictionaryID, String dictionaryName,
                          String dictionaryLanguage,String shortName, int order, int capacity) {
        mDictionaryID = dictionaryID;
        mDictionaryName = dictionaryName;
        mDictionaryLanguage = dictionaryLanguage;
        mShortName = shortName;
        mOrder = order;
        mCapacity = capacity;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, and obj is cast without a type check.
        return getDictionaryID().equals(((DictionaryItem)obj).getDictionaryID());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the id's hash is used, which keeps hashing consistent
        // with equals.
        return getDictionaryID() == null ? 0 : getDictionaryID().hashCode();
    }

    public int getCapacity() {
        if(mLingoesObj != null){
            return mLingoesObj.getTotalWord();
        }
        return mCapacity;
    }

    public String getDbName(){
        // For example, id "12" gives "lingoes_12.db".
        return "lingoes_"+ getDictionaryID()+".db";
    }

    public int getDbState(){
        return mDbState;
    }

    public String getDictionaryID() {
        if(mLingoesObj != null){
            return mLingoesObj.getDictId();
        }
        return mDictionaryID;
    }

    public String getDictionaryLanguage() {
        if(mLingoesObj != null){
            // For example, "English" and "French" give "English => French".
            return mLingoesObj.getFromLanguage() +" => " + mLingoesObj.getToLanguage();
        }
        return mDictionaryLanguage;
    }

    public String getName(){
        // The wrapped name wins only when it is non-null. Otherwise the local name is used, or ""
        // if that is also null, so this method never returns null.
        if(isLingoesAvailable() && mLingoesObj.getName() != null){
            return mLingoesObj.getName();
        }
        if(mDictionaryName == null){
            return "";
        }

        return mDictionaryName;
    }

    public int getOrder() {
        return mOrder;
    }

    public String getPrimaryLanguage(){
        // Without a wrapped object this returns the whole local language string, the same value
        // getDictionaryLanguage gives.
        if(mLingoesObj != null){
            return mLingoesObj.getFromLanguage();
        }
        return mDictionaryLanguage;
    }

    @Deprecated
    public String getShortName() {
        // A null or empty short name falls back to the local name, cut to MAX_SHORT_NAME_LENGTH
        // characters; for example, "Vocabulary" gives "Vocab". If the local name is null as well,
        // mShortName itself is returned.
        if(mShortName == null || mShortName.isEmpty()){
            if(mDictionaryName != null){
                if(mDictionaryName.length() > Constants.MAX_SHORT_NAME_LENGTH){
                    return mDictionaryName.substring(0, Constants.MAX_SHORT_NAME_LENGTH);
                }
                return mDictionaryName;
            }
        }
        return mShortName;
    }

    public boolean isInternalDb() {
        return mDbState == INTERNAL_TABLE;
    }

    public boolean isLingoesAvailable() {
        return mLingoesObj != null;
    }

    public void setCapacity(int capacity) {
        mCapacity = capacity;
    }

    public void setDbState(int state) {
        mDbState = state;
    }

    public void setDictionaryLanguage(String language) {
        mDictionaryLanguage = language;
    }

    public void setDictionaryName(String name){
        mDictionaryName = name;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    @Deprecated
    public void setShortName(String shortName) {
        mShortName = shortName;
    }

}
