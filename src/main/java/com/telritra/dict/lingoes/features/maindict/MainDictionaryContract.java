/*
 * Defines the two sides of the main dictionary screen: a view that shows suggestion lists and a
 * favorite flag, and a presenter that takes queries, records history and toggles favorites.
 */
package com.telritra.dict.lingoes.features.maindict;

import com.telritra.dict.lingoes.features.mvp.MvpPresenter;

import java.util.List;

public class MainDictionaryContract {

    public interface MainDictionaryView {

        void showResults(List<String> results, boolean showWordForLearning);

        void setFavorite(boolean favorite);
    }

    public interface MainDictionaryPresenter<M, V> extends MvpPresenter<M, V> {

        void setQuery(String query);

        void toggleFavorite();

        void addToHistory(String query);

        void refreshFavorite(String currentTerm);
    }
}
