/*
 * Defines the word-of-day presenter, which moves between days, plays pronunciations and reports
 * whether it has loaded, and the view it drives with a word, progress and messages.
 */
package com.telritra.dict.lingoes.features.maindict.home;

import com.telritra.dict.lingoes.features.mvp.MvpPresenter;
import com.telritra.dict.lingoes.models.WordOfDay;

public interface WordOfDayContract {

    enum Direction {PREVIOUS, CURRENT, NEXT}

    interface WordOfDayPresenter<M, V> extends MvpPresenter<M, V> {
        void playPronunciation(int type);

        void navigate(WordOfDayContract.Direction direction);

        boolean isLoaded();
    }

    interface WordOfDayView {
        void hideProgress();

        void showWordOfDay(WordOfDay wordOfDay);

        void showMessage(int resId);
    }

}
