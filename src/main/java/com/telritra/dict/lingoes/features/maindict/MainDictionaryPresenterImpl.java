/*
 * Turns typed queries into suggestion lists for the main dictionary view and keeps the current
 * word's favorite and history records. setQuery stores the query in currentWord and calls search;
 * if a search is still running, it sets pendingSearch instead, and deliverResults then reruns
 * search with the latest currentWord. A blank query loads recent words from the user-word database
 * on an io thread and delivers them on the main thread. Other queries go to the dictionary
 * database, whose onSuggestionsLoaded callback feeds deliverResults. toggleFavorite and
 * refreshFavorite read or change the favorite store and push the resulting state to the view.
 */
package com.telritra.dict.lingoes.features.maindict;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.rx.ResultObserver;
import com.telritra.dict.lingoes.features.mvp.BasePresenter;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.UserWord;
import com.telritra.dict.lingoes.models.WordDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MainDictionaryPresenterImpl extends BasePresenter<Object, MainDictionaryContract.MainDictionaryView> implements SearchResultListener, MainDictionaryContract.MainDictionaryPresenter<Object, MainDictionaryContract.MainDictionaryView> {

    private LingoesDatabase dictionaryManager;
    private UserWordDatabase userWordRepository;
    private List<String> results;
    private String currentWord;
    private Handler handler;
    /**
     * Set by search and cleared only in deliverResults; while it is true, setQuery defers new
     * queries instead of starting another search.
     */
    private boolean searchInProgress = false;
    private boolean pendingSearch = false;

    public MainDictionaryPresenterImpl() {
        dictionaryManager = LingoesDatabase.getInstance(LingoesApplication.getInstance());
        // Registers this presenter so onSuggestionsLoaded receives suggestion results; detachView
        // unregisters it.
        dictionaryManager.addListener(this);

        userWordRepository = UserWordDatabase.getInstance(LingoesApplication.getInstance());
        results = new ArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, so the delayed
        // searchRunnable runs on that thread.
        handler = new Handler();
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void detachView() {
        super.detachView();
        dictionaryManager.removeListener(this);
    }

    @Override
    public void onNoResults() {

    }

    @Override
    public void onWordsFound(List<WordDefinition> definition) {

    }

    @Override
    public void onSuggestionsLoaded(List<String> data, boolean isChanged) {
        deliverResults(data, false);
    }

    /**
     * Copies the data without duplicates, keeping first-occurrence order; for example [a, b, a, c]
     * becomes [a, b, c]. The flag bookkeeping after the view check runs even with no view
     * attached, so a queued query is still searched.
     */
    private void deliverResults(List<String> data, boolean isDefaultList) {
        if (getView() != null) {
            List<String> suggestions = new ArrayList<>();
            for (String word : data) {
                if (!suggestions.contains(word)) {
                    suggestions.add(word);
                }
            }
            getView().showResults(suggestions, isDefaultList);
        }

        searchInProgress = false;
        if (pendingSearch) {
            pendingSearch = false;
            search(currentWord);
        }
    }

    @Override
    public void toggleFavorite() {
        // The state is read before it changes, so the view is told the flipped value.
        boolean isFavorite = userWordRepository.isFavoriteWord(currentWord);
        if (isFavorite) {
            userWordRepository.removeFavoriteWord(currentWord);
        } else {
            userWordRepository.saveFavoriteWord(
                    new UserWord(currentWord, Constants.DATE_FORMAT.format(new Date())));
        }
        if (getView() != null) {
            getView().setFavorite(!isFavorite);
        }
    }

    @Override
    public void addToHistory(String word) {
        userWordRepository.saveRecentWord(new UserWord(word, Constants.DATE_FORMAT.format(new Date())));
        // Because currentWord now holds this word, a following setQuery with the same word takes
        // the delayed-search branch instead of searching at once.
        currentWord = word;
    }

    @Override
    public void refreshFavorite(String currentTerm) {
        boolean bookmarked = userWordRepository.isFavoriteWord(currentTerm);
        if (getView() != null) {
            getView().setFavorite(bookmarked);
        }
    }

    private synchronized void search(String text) {
        // Set before either branch, so setQuery queues further queries until deliverResults clears
        // the flag.
        searchInProgress = true;
        if (text == null || text.trim()
                .isEmpty()) {
            Single.fromCallable(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    return userWordRepository.getRecentWords(results.size());
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ResultObserver(new Function1<List<String>, Unit>() {
                @Override
                public Unit invoke(List<String> list) {
                    // results gathers the recent words and is passed to deliverResults, which
                    // shows a de-duplicated copy with isDefaultList true.
                    results.addAll(list);
                    deliverResults(results, true);
                    return null;
                }
            }));
        } else {
            dictionaryManager.searchSuggestions(text, false);
            // results is emptied after the dictionary search starts; only the blank-query branch
            // fills it.
            results.clear();
        }
    }

    @Override
    public synchronized void setQuery(String query) {
        // Null is treated as an empty query, which search handles as blank and answers with recent
        // words.
        if (query == null) {
            query = "";
        }
        if (!query.equals(currentWord)) {
            currentWord = query;
            // Cancels any delayed search still waiting, since the new query replaces it.
            handler.removeCallbacks(searchRunnable);
            if (searchInProgress) {
                // A search is running; the latest query is searched when it finishes.
                pendingSearch = true;
            } else {
                search(query);
                pendingSearch = false;
            }
        } else {
            // Repeating the current query does not search immediately; it schedules searchRunnable
            // to search currentWord after 300 ms.
            handler.postDelayed(searchRunnable, 300);
        }

    }

    /**
     * Reads currentWord only when it runs, so it searches whatever query is current at that
     * moment.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(currentWord);
        }
    };
}
