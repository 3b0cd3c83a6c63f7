/*
 * Shows the user's recent or favourite words, picked by the "is_recent_word" intent extra, in a
 * list fragment. showDefinition stacks a definition fragment on top through the back stack and
 * swaps the toolbar's word buttons in place of the list buttons. onBackPressed undoes both steps.
 * currentWord and showingDefinition are shared by showDefinition, onClick and onBackPressed, and
 * the favourite button's tag records whether the current word is a favourite.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.UserWord;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.ui.dialog.PronunciationDialog;
import com.telritra.dict.lingoes.ui.userword.UserWordFragment;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import java.util.Date;

public class UserWordActivity extends BaseSpeechActivity implements View.OnClickListener {

	/**
	 * True from showDefinition until the next back press, and it decides whether back pops the
	 * definition or leaves the activity.
	 */
	private boolean showingDefinition = false;
	private boolean recentMode = false;
	private String currentWord;

	private Toolbar toolbar;
	private ActionBar actionBar;
	private ImageButton speakButton, favoriteButton, pronounceTestButton, clearButton, searchButton;
	private TextView titleView;
	private UserWordFragment listFragment;
	private WordDefinitionFragment definitionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_word);
		recentMode = getIntent().getBooleanExtra("is_recent_word", false);
		initViews();
		bindListeners();
	}

	// Word controls and list controls are shown alternately
	private void setControlsVisible(int visibility) {
		// Fresh 300 ms fades are made on each call. The speak, favourite and pronunciation buttons
		// take the fade that matches visibility, while clear and search always take the opposite
		// one.
		Animation showAnimation = new AlphaAnimation(0f, 1f);
		showAnimation.setDuration(300);
		Animation hideAnimation = new AlphaAnimation(1f, 0f);
		hideAnimation.setDuration(300);

		Animation animation = (visibility == View.VISIBLE) ? showAnimation : hideAnimation;

		speakButton.setVisibility(visibility);
		favoriteButton.setVisibility(visibility);
		pronounceTestButton.setVisibility(visibility);

		speakButton.startAnimation(animation);
		favoriteButton.startAnimation(animation);
		pronounceTestButton.startAnimation(animation);

		if (visibility == View.VISIBLE) {
			clearButton.setVisibility(View.GONE);
			clearButton.startAnimation(hideAnimation);
			searchButton.setVisibility(View.GONE);
			searchButton.startAnimation(hideAnimation);
		} else {
			clearButton.setVisibility(View.VISIBLE);
			clearButton.startAnimation(showAnimation);
			searchButton.setVisibility(View.VISIBLE);
			searchButton.startAnimation(showAnimation);
		}
	}

	/**
	 * The drawable id is also stored as the tag, so onClick can read the favourite state without
	 * querying the database again.
	 */
	private void updateFavoriteIcon(String word) {
		if (UserWordDatabase.getInstance(this).isFavoriteWord(word)) {
			favoriteButton.setImageResource(R.drawable.ic_star);
			favoriteButton.setTag(R.drawable.ic_star);
		} else {
			favoriteButton.setImageResource(R.drawable.ic_star_outline);
			favoriteButton.setTag(R.drawable.ic_star_outline);
		}
	}

	private void initViews() {
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);

		titleView = findViewById(R.id.tv_action_bar_title);
		// The title is reset to this same string when back leaves the definition view.
		titleView.setText(recentMode ? R.string.your_recent : R.string.your_favorite);

		speakButton = findViewById(R.id.btn_speak);
		favoriteButton = findViewById(R.id.btn_add_favorite);
		pronounceTestButton = findViewById(R.id.btn_test_pronunciation);

		listFragment = new UserWordFragment();
		// The list type is set before the commit so the fragment knows which list to show when it
		// is attached.
		listFragment.setListType(recentMode ? UserWordFragment.ListType.RECENT : UserWordFragment.ListType.FAVOURITE);
		searchButton = findViewById(R.id.btn_search_user_word);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_user_word, listFragment).commit();
		clearButton = findViewById(R.id.btn_clear_user_word);
	}

	private void bindListeners() {
		pronounceTestButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * A null text is ignored, keeping both the previous title and currentWord.
	 */
	public void setTitleText(String text) {
		if (text != null) {
			this.currentWord = text;
			titleView.setText(currentWord);
		}
	}

	/**
	 * The definition fragment is added rather than replaced, so the list stays underneath. Adding
	 * it to the back stack lets popBackStack in onBackPressed remove it with the reverse slide
	 * animations.
	 */
	public void showDefinition(String word) {
		definitionFragment = new WordDefinitionFragment();
		definitionFragment.setWord(word);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
		              R.anim.slide_in_left, R.anim.slide_out_right);
		transaction.add(R.id.frame_user_word, definitionFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		titleView.setText(word);
		setControlsVisible(View.VISIBLE);
		updateFavoriteIcon(word);
		// Kept for the favourite toggle, which saves or removes this word.
		currentWord = word;
		showingDefinition = true;
	}

	/**
	 * Does nothing when ttsService is null.
	 */
	public void speak(String text) {
		if (ttsService != null)
			ttsService.speakWord(text);
	}

	@Override
	public void onBackPressed() {
		// While a definition is shown, back pops only that fragment and restores the list title
		// and buttons, leaving the activity open.
		if (showingDefinition) {
			getSupportFragmentManager().popBackStack();
			titleView.setText(recentMode ? R.string.your_recent : R.string.your_favorite);
			setControlsVisible(View.GONE);
			showingDefinition = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == favoriteButton) {
			// Relies on the tag set by updateFavoriteIcon in showDefinition. A star means the word
			// is removed, otherwise it is saved with today's date formatted by
			// Constants.DATE_FORMAT, and the icon is then refreshed from the database.
			if (R.drawable.ic_star == (int) favoriteButton.getTag())
				UserWordDatabase.getInstance(this).removeFavoriteWord(currentWord);
			else
				UserWordDatabase.getInstance(this).saveFavoriteWord(
						new UserWord(currentWord, Constants.DATE_FORMAT.format(new Date())));
			updateFavoriteIcon(currentWord);
		} else if (v == speakButton) {
			// With a speech service present, the word is spoken only when the definition fragment
			// exists and its current definition has a dictionary. Without a service, a toast is
			// shown instead.
			if (ttsService != null) {
				if (definitionFragment != null && definitionFragment.getCurrentDefinition() != null &&
						definitionFragment.getCurrentDefinition().getDictionary() != null) {
					ttsService.speak(definitionFragment.getCurrentDefinition());
				}
			} else {
				Toast.makeText(this, getString(R.string.warn_text_to_speech_not_support), Toast.LENGTH_SHORT).show();
			}
		} else if (v == pronounceTestButton) {
			// Assumes a definition fragment exists, which holds once showDefinition has run. The
			// dialog is tagged with the definition's word.
			if (definitionFragment.getCurrentDefinition() != null) {
				WordDefinition definition = definitionFragment.getCurrentDefinition();
				PronunciationDialog pronunciationDialog = new PronunciationDialog();
				pronunciationDialog.setWord(definition);
				pronunciationDialog.show(getSupportFragmentManager(), definition.getWord());
			}
		} else if (v == clearButton) {
			// Clear and search are handed to the list fragment, and they are visible only while no
			// definition is shown.
			listFragment.showClearDialog();
		} else if (v == searchButton) {
			listFragment.toggleSearch();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow goes through the same back logic, so it also closes a shown
			// definition first.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
