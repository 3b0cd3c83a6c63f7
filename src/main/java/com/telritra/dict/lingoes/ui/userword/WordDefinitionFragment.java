/*
 * Shows the dictionary definitions of one word as pages in a ViewPager, next to a banner ad.
 * onCreateView binds the views, registers the fragment as a listener on the LingoesDatabase
 * singleton and starts an asynchronous lookup of the current word. Results arrive in onWordsFound,
 * which installs a new pager adapter. setWord must be called before the view is created; showWord
 * later reruns the lookup and updates the host activity's title or search text. The listener is
 * removed in onDestroyView.
 */
package com.telritra.dict.lingoes.ui.userword;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.services.Text2SpeechService;
import com.telritra.dict.lingoes.ui.activity.UserWordActivity;
import com.telritra.dict.lingoes.ui.adapter.DefinitionPagerAdapter;

import java.util.List;

/**
 * Fragment chứa dictionaryDatabase summaries được khớp với search term
 */
@SuppressLint("ValidFragment")
public class WordDefinitionFragment extends Fragment implements SearchResultListener {
    private ViewPager pager;
    private TextView noDataWarning;
    private AdView adView;
    /**
     * Replaced by each onWordsFound call and null until the first results arrive.
     */
    private List<WordDefinition> definitions;

    private Text2SpeechService speechService;
    /**
     * The word looked up on view creation and by showWord; it is kept when showWord gets null.
     */
    private String word;

    private void bindViews(View view) {
        pager = view.findViewById(R.id.pager_word_definition);
        noDataWarning = view.findViewById(R.id.tv_no_data_warning);
        adView = view.findViewById(R.id.banner_ads);

        loadAds();
    }

    // Init Ads
    private void loadAds() {
        // Runs on creation and on every resume, so a free build requests a new banner each time
        // the fragment resumes, while other builds hide it.
        if (LingoesApplication.isFreeVersion()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public WordDefinition getCurrentDefinition() {
        // Needs the pager from onCreateView. Example: with 3 definitions, a position of 3 or -1
        // returns null, as does an empty or missing list.
        int position = pager.getCurrentItem();
        if (definitions == null || definitions.size() == 0
                || position < 0 || position >= definitions.size()) {
            return null;
        }
        return definitions.get(position);
    }

    public void setSpeechService(Text2SpeechService service) {
        this.speechService = service;
    }

    public void setWord(String word) {
        this.word = word;
    }

    @Override
    public void onWordsFound(final List<WordDefinition> definitions) {
        // Results are ignored unless the fragment is attached, as the adapter needs its context.
        if (isAdded() && !isDetached()) {
            this.definitions = definitions;

            DefinitionPagerAdapter adapter = new DefinitionPagerAdapter(getContext(), definitions);
            adapter.setWordListener(this);
            pager.setAdapter(adapter);

            // Only the first definition is spoken, and only when auto-speak is on and a speech
            // service has been set.
            if (speechService != null && AppSettings.getInstance().isAutoSpeak() && !definitions.isEmpty()) {
                speechService.speak(definitions.get(0));
            }
        }
    }

    @Override
    public void onSuggestionsLoaded(List<String> suggestions, boolean isExactMatch) {

    }

    @Override
    public void onNoResults() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_multi_definition, null, false);
        bindViews(view);

        // Registering before the lookup starts puts the listener in place before any result can be
        // delivered.
        LingoesDatabase.getInstance(getContext()).addListener(this);
        LingoesDatabase.getInstance(getContext()).lookupDefinitionsAsync(word); // Lookup when open fragment
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so results stop reaching a fragment whose
        // views are gone.
        LingoesDatabase.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAds();
    }

    public void showWord(String word) {
        if (word != null) {
            this.word = word;
        }
        // Looks up the stored word even when the argument is null, which repeats the last lookup.
        LingoesDatabase.getInstance(getContext()).lookupDefinitionsAsync(this.word);

        // Only these two host types get the word shown; any other activity is left unchanged.
        if (getActivity() instanceof UserWordActivity) {
            ((UserWordActivity) getActivity()).setTitleText(this.word);
        } else if (getActivity() instanceof MainDictionaryActivity) {
            ((MainDictionaryActivity) getActivity()).setSearchText(this.word);
        }
    }

}
