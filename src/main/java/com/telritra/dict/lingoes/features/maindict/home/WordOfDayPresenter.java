/*
 * Presenter for a daily word screen that steps one day back or forward from the word last shown
 * and plays its UK or US pronunciation. A day's word is looked up first in an in-memory map, then
 * as JSON in a private SharedPreferences file, and otherwise read once from Firebase Realtime
 * Database under word_of_day and the formatted day. A fetched word is written back to both local
 * stores. The last word shown is kept in wordOfDay, which gives navigation its base date and
 * playPronunciation its URLs. navigate loads nothing unless an English dictionary was found at
 * construction and the app setting enables the feature.
 */
package com.telritra.dict.lingoes.features.maindict.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.features.mvp.BasePresenter;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordOfDay;
import com.telritra.dict.lingoes.preferences.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WordOfDayPresenter extends BasePresenter<Object, WordOfDayContract.WordOfDayView>
        implements WordOfDayContract.WordOfDayPresenter<Object, WordOfDayContract.WordOfDayView> {

    private MediaPlayer mediaPlayer;
    /**
     * Set only in the constructor, so dictionaries added later are not seen by this presenter.
     */
    private boolean hasEnglishDictionary = false;
    /**
     * Keyed like the preferences, word_at_ followed by the year_month_day string; entries are
     * added but never removed in this class.
     */
    private HashMap<String, WordOfDay> wordCache = new HashMap<>();
    /**
     * Last word shown; null until the first successful load, and left unchanged when a later fetch
     * finds nothing.
     */
    private WordOfDay wordOfDay;
    private SharedPreferences preferences;

    public WordOfDayPresenter() {
        // Stops at the first dictionary whose primary language matches English in any letter case.
        for (DictionaryItem item: LingoesDatabase.getInstance(LingoesApplication.getInstance()).loadItems()) {
            if ("english".equalsIgnoreCase(item.getPrimaryLanguage())) {
                hasEnglishDictionary = true;
                break;
            }
        }
        // Holds one JSON string per day key, so a day fetched once loads offline afterwards.
        preferences = LingoesApplication.getInstance().getSharedPreferences("WordOfTheDays", Context.MODE_PRIVATE);
    }

    @Override
    protected void onReady() {
    }

    @Override
    public void detachView() {
        super.detachView();
        // The next playPronunciation builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void playPronunciation(int type) {
        if (wordOfDay == null) {
            return;
        }
        if (LingoesApplication.isNetworkAvailable()) {
            // The player is built once with a listener that starts playback when it is prepared; a
            // reused player is reset so setDataSource can be called again.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } else {
                mediaPlayer.reset();
            }
            try {
                // Type 1 selects the UK recording and any other value the US one.
                mediaPlayer.setDataSource(type == 1 ? wordOfDay.getUkPronunciationUrl() : wordOfDay.getUsPronunciationUrl());
                // Preparing runs in the background and the prepared listener starts playback; an
                // error from either call is only printed and nothing plays.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a network no player is touched; the view only shows a message.
            if (getView() != null) {
                getView().showMessage(R.string.error_pronounce_word_of_day);
            }
        }
    }

    private void loadWordOfDay(WordOfDayContract.Direction direction) {
        Date date = null;
        // CURRENT uses now, while PREVIOUS and NEXT shift the shown word's date by
        // Constants.DAY_MILLIS; with no word shown yet they also fall back to now.
        if (direction == WordOfDayContract.Direction.CURRENT) {
            date = new Date();
        } else if (direction == WordOfDayContract.Direction.PREVIOUS) {
            date = wordOfDay != null ? wordOfDay.getDate() : null;
            date = date != null ? new Date(date.getTime() - Constants.DAY_MILLIS) : new Date();
        } else if (direction == WordOfDayContract.Direction.NEXT) {
            date = wordOfDay != null ? wordOfDay.getDate() : null;
            date = date != null ? new Date(date.getTime() + Constants.DAY_MILLIS) : new Date();
        }
        // Locale.US keeps the digits ASCII on any device locale, and the same string names the
        // memory key, the preferences key and the Firebase child, so all three stores agree on
        // each day.
        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        final String key = "word_at_" + formatter.format(date);
        WordOfDay myWord = wordCache.get(key);
        if (myWord == null) {
            // A stored string that does not convert leaves myWord null, which sends the lookup on
            // to Firebase.
            myWord = WordOfDay.convertFromJsonString(preferences.getString(key, ""));
        }
        if (myWord == null) {
            // Copied into a final local so the asynchronous callback can stamp the word with the
            // requested day.
            final Date finalDate = date;
            // Not cached locally: read the word stored under this date in the remote database
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("word_of_day")
                    .child(formatter.format(date))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // A missing node or a value of another shape gives null or throws,
                                // and both paths end in hideProgress below.
                                WordOfDay word = WordOfDay.convertToObject((HashMap) dataSnapshot.getValue());
                                if (word != null) {
                                    preferences.edit().putString(key, WordOfDay.convertToJsonString(word)).apply();
                                    wordCache.put(key, word);
                                    word.setDate(finalDate);
                                    // Only a word that came through replaces the current one, so
                                    // after a failed fetch the next step starts again from the
                                    // last day shown.
                                    wordOfDay = word;
                                    if (getView() != null) {
                                        getView().showWordOfDay(word);
                                    }
                                    // Returning here skips hideProgress, which is reached only
                                    // when no word came through.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (getView() != null) {
                                getView().hideProgress();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            if (getView() != null) {
                                // A cancelled read changes nothing else; the previous word stays
                                // current.
                                getView().hideProgress();
                            }
                        }
                    });
        } else {
            // Stored again so a word read from preferences is served from memory next time; its
            // date is always set from the requested day.
            wordCache.put(key, myWord);
            myWord.setDate(date);
            if (getView() != null) {
                getView().showWordOfDay(myWord);
            }
            wordOfDay = myWord;
        }
    }

    @Override
    public void navigate(WordOfDayContract.Direction direction) {
        // While the feature is off, navigation is ignored and no word loads.
        if (isLoaded()) {
            loadWordOfDay(direction);
        }
    }

    @Override
    public boolean isLoaded() {
        // The setting is read afresh on each call, so turning it off takes effect on the next
        // navigation.
        return hasEnglishDictionary && AppSettings.getInstance().isWordOfDayEnabled();
    }
}
