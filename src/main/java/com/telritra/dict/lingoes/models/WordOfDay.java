/*
 * Holds a daily word with its US and UK pronunciations and audio URLs, its first meaning, up to
 * three image URLs and an id. It converts to and from a JSON string, and builds from a HashMap,
 * all keyed by the shared KEY_ constants. The date belongs to neither form and must be set
 * separately with setDate. isValid decides whether a parsed record is usable:
 * convertFromJsonString returns null when required text is missing or parsing fails.
 * getRandomImgUrl picks one of the non-empty image URLs for display.
 */
package com.telritra.dict.lingoes.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
    WordOfDay is a word with its pronunciations, first meaning and images,
    abstracted here as a simple POJO class
 */
public class WordOfDay implements Serializable{
    private String mWord;
    private String mUsPronunciationUrl;
    private String mUsPronunciation;
    private String mUkPronunciationUrl;
    private String mUkPronunciation;
    private String mFirstMeaning;

    /**
     * One set of key names serves the JSON string and the map conversions alike, so changing a key
     * changes both formats.
     */
    public static final String KEY_WORD = "word",
                               KEY_FIRST_MEANING = "first_meaning",
                               KEY_US_PRONUNCIATION_URL = "us_pronunciation_url",
                               KEY_US_PRONUNCIATION = "us_pronunciation",
                               KEY_UK_PRONUNCIATION_URL = "uk_pronunciation_url",
                               KEY_UK_PRONUNCIATION = "uk_pronunciation",
                               KEY_IMG_URL_1 = "img_url_1",
                               KEY_IMG_URL_2 = "img_url_2",
                               KEY_IMG_URL_3 = "img_url_3",
                               KEY_ID = "id";

    private String mImgUrl1;
    private String mImgUrl2;
    private String mImgUrl3;

    /**
     * Neither converter reads or writes this, so it stays null unless setDate is called after
     * building the object.
     */
    private Date mDate;

    /**
     * Read back as an int from a JSON string but as a long from a map, so each source must supply
     * the matching boxed type.
     */
    private long mId;

    public WordOfDay() {}

    public WordOfDay(String word, String usPronunciationUrl, String usPronunciation,
                     String ukPronunciationUrl, String ukPronunciation, String firstMeaning) {
        mWord = word;
        mUsPronunciationUrl = usPronunciationUrl;
        mUsPronunciation = usPronunciation;
        mUkPronunciationUrl = ukPronunciationUrl;
        mUkPronunciation = ukPronunciation;
        mFirstMeaning = firstMeaning;
    }

    /**
     * opt returns null for an absent key, so a missing text field just stays null and is caught by
     * isValid. The id, in contrast, must be present and boxed as an Integer: a missing id fails on
     * unboxing and a wrong type fails the cast, and the catch turns either into null. Image URLs
     * may be absent without failing the parse.
     */
    public static WordOfDay convertFromJsonString(String w)  {
        WordOfDay word;
        try {
            JSONObject wod = new JSONObject(w);
            word = new WordOfDay();
            word.setWord((String) wod.opt(KEY_WORD));
            word.setFirstMeaning((String) wod.opt(KEY_FIRST_MEANING));
            word.setUkPronunciation((String) wod.opt(KEY_UK_PRONUNCIATION));
            word.setUkPronunciationUrl((String) wod.opt(KEY_UK_PRONUNCIATION_URL));
            word.setUsPronunciation((String) wod.opt(KEY_US_PRONUNCIATION));
            word.setUsPronunciationUrl((String) wod.opt(KEY_US_PRONUNCIATION_URL));
            word.setImgUrl1((String) wod.opt(KEY_IMG_URL_1));
            word.setImgUrl2((String) wod.opt(KEY_IMG_URL_2));
            word.setImgUrl3((String) wod.opt(KEY_IMG_URL_3));
            word.mId = (int)wod.opt(KEY_ID);
            // If we read a valid word, return it
            if(word.isValid()) return word;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty string instead of throwing when building the JSON fails. Fields that are
     * null are left out of the output, because put with a null value removes the key.
     */
    public static String convertToJsonString(WordOfDay wod) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_WORD, wod.mWord);
            json.put(KEY_FIRST_MEANING, wod.mFirstMeaning);
            json.put(KEY_UK_PRONUNCIATION, wod.mUkPronunciation);
            json.put(KEY_UK_PRONUNCIATION_URL, wod.mUkPronunciationUrl);
            json.put(KEY_US_PRONUNCIATION, wod.mUsPronunciation);
            json.put(KEY_US_PRONUNCIATION_URL, wod.mUsPronunciationUrl);
            json.put(KEY_IMG_URL_1, wod.mImgUrl1);
            json.put(KEY_IMG_URL_2, wod.mImgUrl2);
            json.put(KEY_IMG_URL_3, wod.mImgUrl3);
            json.put(KEY_ID, wod.mId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike convertFromJsonString, this neither checks isValid nor catches errors: every text
     * value must be a String, and the id must be present as a Long, or the cast or unboxing
     * throws.
     */
    public static WordOfDay convertToObject(HashMap<String, Object> wordOfDay) {
        WordOfDay word = new WordOfDay();
        word.setWord((String) wordOfDay.get(KEY_WORD));
        word.setFirstMeaning((String) wordOfDay.get(KEY_FIRST_MEANING));
        word.setUkPronunciation((String) wordOfDay.get(KEY_UK_PRONUNCIATION));
        word.setUkPronunciationUrl((String) wordOfDay.get(KEY_UK_PRONUNCIATION_URL));
        word.setUsPronunciation((String) wordOfDay.get(KEY_US_PRONUNCIATION));
        word.setUsPronunciationUrl((String) wordOfDay.get(KEY_US_PRONUNCIATION_URL));

        word.setImgUrl1((String) wordOfDay.get(KEY_IMG_URL_1));
        word.setImgUrl2((String) wordOfDay.get(KEY_IMG_URL_2));
        word.setImgUrl3((String) wordOfDay.get(KEY_IMG_URL_3));

        word.mId = (long)wordOfDay.get(KEY_ID);
        return word;
    }

    public Date getDate() {
        return mDate;
    }

    public String getFirstMeaning() {
        // strip every ':' from the meaning
        return mFirstMeaning.replace(":", "");
    }

    public String getImgUrl1() {
        return mImgUrl1;
    }

    public String getImgUrl2() {
        return mImgUrl2;
    }

    public String getImgUrl3() {
        return mImgUrl3;
    }

    public String getRandomImgUrl() {
        List<String> validImageArray = new ArrayList<>();
        if(mImgUrl1 != null && !mImgUrl1.isEmpty()) validImageArray.add(mImgUrl1);
        if(mImgUrl2 != null && !mImgUrl2.isEmpty()) validImageArray.add(mImgUrl2);
        if(mImgUrl3 != null && !mImgUrl3.isEmpty()) validImageArray.add(mImgUrl3);
        if(!validImageArray.isEmpty()) {
            // Rounding random() * (n - 1) gives the end positions half the chance of the middle
            // ones. For three URLs the product lies in [0, 2): below 0.5 gives 0, from 0.5 to 1.5
            // gives 1, and from 1.5 gives 2, so the odds are 1/4, 1/2 and 1/4. For one URL the
            // index is always 0.
            long index = Math.round(Math.random() * (validImageArray.size() - 1));
            return validImageArray.get((int)index);
        }
        // An empty string, not null, signals that no image URL is set.
        return "";
    }

    public String getUkPronunciation() {
        return mUkPronunciation;
    }

    public String getUkPronunciationUrl() {
        return mUkPronunciationUrl;
    }

    public String getUsPronunciation() {
        return mUsPronunciation;
    }

    public String getUsPronunciationUrl() {
        return mUsPronunciationUrl;
    }

    public String getWord() {
        return mWord;
    }

    /**
     * Image URLs, id and date are optional; only the word, both pronunciations with their URLs,
     * and the meaning are required.
     */
    public boolean isValid() {
        return mWord != null
                && mUsPronunciation != null
                && mUsPronunciationUrl != null
                && mUkPronunciation != null
                && mUkPronunciationUrl != null
                && mFirstMeaning != null;
    }

    public void setDate(Date mDate) {
        this.mDate = mDate;
    }

    public void setFirstMeaning(String firstMeaning) {
        this.mFirstMeaning = firstMeaning;
    }

    public void setImgUrl1(String imgUrl1) {
        this.mImgUrl1 = imgUrl1;
    }

    public void setImgUrl2(String imgUrl2) {
        this.mImgUrl2 = imgUrl2;
    }

    public void setImgUrl3(String imgUrl3) {
        this.mImgUrl3 = imgUrl3;
    }

    public void setUkPronunciation(String ukPronunciation) {
        this.mUkPronunciation = ukPronunciation;
    }

    public void setUkPronunciationUrl(String ukPronunciationUrl) {
        this.mUkPronunciationUrl = ukPronunciationUrl;
    }

    public void setUsPronunciation(String usPronunciation) {
        this.mUsPronunciation = usPronunciation;
    }

    public void setUsPronunciationUrl(String usPronunciationUrl) {
        this.mUsPronunciationUrl = usPronunciationUrl;
    }

    public void setWord(String word) {
        this.mWord = word;
    }

    @Override
    public String toString() {
        // Shows only the word, pronunciations and meaning; the image URLs, id and date are
        // omitted.
        return "Word Of Day: " + mWord + "\nUK: /" + mUkPronunciation + "/ with url: " + mUkPronunciationUrl
            + "\nUS: /" + mUsPronunciation + "/ with url: " + mUsPronunciationUrl
            + "\nMeaning: " + mFirstMeaning;
    }
}
