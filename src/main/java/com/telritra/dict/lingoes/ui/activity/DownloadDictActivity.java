/*
 * Lists downloadable Lingoes dictionaries from LingoesDatabase2, filtered by source language,
 * target language and a trimmed search query, sorted by a chosen order, and loaded in pages as the
 * list scrolls. Each filter change from the selection dialogs, the swap button or the search box
 * updates a field on the activity and starts a DictSearchTask. That task snapshots those fields,
 * queries in the background, and then either replaces or extends dictList and the list adapter.
 * Only one task runs at a time; when it finishes it compares its snapshot with the current fields
 * and reloads if they have changed. Tapping a row opens LingoesDictDetailActivity for that
 * dictionary.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase2;
import com.telritra.dict.lingoes.lifecycle.EndlessAbsListScrollListener;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog.OnItemSelectedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadDictActivity extends AppCompatActivity implements View.OnClickListener {

	private Button fromLanguageButton;
	private Button toLanguageButton;
	private ImageButton backButton;
	private Button sortTypeButton;
	private ListView dictListView;
	private EditText searchEdit;
	private List<LingoesObj> dictList;
	private ImageButton searchButton;
	private String sortType;
	private String fromLanguage;
	private String toLanguage;
	private String searchQuery;
	private List<String> fromLanguages;
	private List<String> sortCategories;
	private Button switchLanguageButton;
	
	private DictSearchTask searchTask;

	/**
	 * Maps the displayed sort label to an ordering clause passed to searchDicts; for example the
	 * grade label yields "order by grade desc", and a label matching none of the four resources,
	 * including null, yields an empty string.
	 */
	private String getSortOrder(String sort) {
		String retval = "";
		if (getString(R.string.name).equals(sort)) {
			retval = "order by name";
		} else if (getString(R.string.size).equals(sort)) {
			retval = "order by size desc";
		} else if (getString(R.string.total_words).equals(sort)) {
			retval = "order by totalWord desc";
		} else if (getString(R.string.grade).equals(sort)) {
			retval = "order by grade desc";
		}
		return retval;
	}

	private void showKeyboard(View editText) {
		InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

	}

	/**
	 * Opens a SelectItemDialog with the current value preselected; the listener receives the
	 * picked item, and each caller decides whether it differs enough to reload.
	 */
	private void showSelectDialog(List<String> items, String selecteditem, OnItemSelectedListener listener) {
		// Create and show the dialog.
		SelectItemDialog newFragment = new SelectItemDialog();
		newFragment.setItems(items);
		newFragment.setSelectedItem(selecteditem);
		newFragment.setOnItemSelectedListener(listener);
		newFragment.show(getSupportFragmentManager(), "Select Item");
	}

	private void reloadDicts(boolean showLoadingMessage) {
		startSearch(showLoadingMessage, false);
	}

	/**
	 * Starts a query only when no task is loading; a call made during a load is dropped, and the
	 * stale-criteria check at the end of the running task covers filter changes made meanwhile.
	 */
	private void startSearch(boolean showProgressDialog, boolean append) {
		if (searchTask == null || !searchTask.isLoading()) {
			searchTask = new DictSearchTask(DownloadDictActivity.this, dictListView, fromLanguage, toLanguage, searchQuery, showProgressDialog);
			searchTask.setAppend(append);
			// execute runs onPreExecute on the calling thread before returning, so loading is
			// already true when the next startSearch checks it.
			searchTask.execute(new Void[0]);
		}
	}
	
	/**
	 * The task copies the language, query and sort criteria when it is created, so onResults can
	 * tell whether the activity's criteria changed while it ran.
	 */
	private class DictSearchTask extends AsyncTask {
		
		private Context context;

		/**
		 * Held weakly; if the list view is gone by the time results arrive, dictList is still
		 * updated but no adapter work is done.
		 */
		private WeakReference<ListView> listRef;

		private String fromLanguage;

		private String toLanguage;

		private String query;

		/**
		 * Read from the activity when the task object is constructed, before the constructor body
		 * runs, and compared again in onResults.
		 */
		private String sortType = DownloadDictActivity.this.sortType;

		private ProgressDialog progressDialog;

		private boolean showProgress;

		/**
		 * True from onPreExecute until results arrive or the task is cancelled; startSearch uses
		 * it to refuse overlapping queries.
		 */
		private boolean loading = false;

		/**
		 * False replaces the list starting from the first row; true fetches the next page after
		 * the rows already in dictList and adds them.
		 */
		private boolean append = false;

		public DictSearchTask(Context context, ListView list, String from, String to, String query, boolean showProgress) {
			super();
			this.context = context;
			this.fromLanguage = from;
			this.toLanguage = to;
			this.query = query;
			this.showProgress = showProgress;
			listRef = new WeakReference<ListView>(list);
		}
		
		protected List<LingoesObj> doQuery(Void ... params) {
			int startIndex = 0;
			if (append) {
				// The offset is the count of rows already loaded: with 40 dictionaries shown, the
				// query asks for rows from index 40, with 20 as the page argument.
				startIndex = dictList.size();
			}
			return LingoesDatabase2.getInstance(context).searchDicts(fromLanguage, toLanguage, query, getSortOrder(sortType), startIndex, 20);
		}
		
		/**
		 * Runs on the main thread after doQuery; it merges or swaps the rows, refreshes the list,
		 * closes any progress dialog, then re-runs the search if the activity's criteria changed.
		 */
		protected void onResults(List<LingoesObj> results) {
			if (append) {
				dictList.addAll(results);
			} else {
				dictList = results;
			}
			ListView listView = listRef.get();
			if (listView != null) {
				// The adapter was built on this same dictList object, so adding to it and calling
				// notifyDataSetChanged is enough to show the new page.
				if (append) {
					((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				} else {
					listView.setAdapter(new DictAdapter(DownloadDictActivity.this, dictList));
				}
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Cleared before the criteria check so that reloadDicts below is not refused by
			// startSearch's loading guard; nulls in the snapshot are then treated as empty strings
			// so the equals comparisons cannot throw.
			loading = false;
			
			// Check if from, to, or query has changed while searching for the
			// above criteria.
			if (fromLanguage == null) {
				fromLanguage = "";
			}
			if (toLanguage == null) {
				toLanguage = "";
			}
			if (query == null) {
				query = "";
			}
			// Reload data if the searching for different criteria.
			if (!fromLanguage.equals(DownloadDictActivity.this.fromLanguage) || !toLanguage.equals(DownloadDictActivity.this.toLanguage)
					|| !query.equals(DownloadDictActivity.this.searchQuery) || !sortType.equals(DownloadDictActivity.this.sortType)) {
				// The user changed the languages, query or sort while this task was loading, so these
				// results are stale. Reload from the first row without a progress dialog.
				reloadDicts(false);
			}
		}
		
		public void setAppend(boolean append) {
			this.append = append;
		}
		
		public boolean isLoading() {
			return this.loading;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on a background thread; only the database query happens here.
			return doQuery((Void[])params);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog != null) {
				progressDialog.dismiss();
				}
			// Cleared on cancellation too, otherwise startSearch would refuse every later search.
			loading = false;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			onResults((List<LingoesObj>)result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only full reloads from the language and sort dialogs, the swap button and startup
			// ask for the dialog; typing, scrolling and stale reloads load without it.
			if (this.showProgress) {
				progressDialog = new ProgressDialog(this.context);
				progressDialog.setMessage(getString(R.string.loading));
				// Not cancelable by the back key or an outside touch, so it stays until onResults
				// or onCancelled dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			loading = true;
		}
	}

	/**
	 * Must run before setListeners and refreshDicts: the dialogs use these lists and the first
	 * search reads these fields.
	 */
	private void initData() {
		fromLanguages = new ArrayList<String>();
		// The all-language label is the first choice in both language dialogs, and it is stored as
		// an empty string when picked.
		fromLanguages.add(getString(R.string.all_language));
		fromLanguages.addAll(LingoesApplication.getInstance().getLanguageNames());
		sortCategories = Arrays.asList(getResources().getStringArray(R.array.sort_categories));
		
		fromLanguage = "";
		toLanguage = "";
		searchQuery = "";
		// The default order is by grade, descending according to getSortOrder.
		sortType = getString(R.string.grade);
	}

	private void bindViews() {
		fromLanguageButton = (Button)findViewById(R.id.btn_select_from_language);
		toLanguageButton = (Button)findViewById(R.id.btn_select_to_language);
		switchLanguageButton = (Button)findViewById(R.id.btn_switch_language);
		sortTypeButton = (Button)findViewById(R.id.btn_select_sort_type);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		searchButton = (ImageButton)findViewById(R.id.btn_search_dict);
		searchEdit = (EditText)findViewById(R.id.edt_search);
		dictListView = (ListView)findViewById(R.id.lv_lingoes_dict);
	}

	private void setListeners() {
		fromLanguageButton.setOnClickListener(this);
		toLanguageButton.setOnClickListener(this);
		switchLanguageButton.setOnClickListener(this);
		sortTypeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The query is trimmed before comparing, so typing only leading or trailing spaces
				// does not start a new search.
				String query = searchEdit.getText().toString().trim();
				if (!query.equals(searchQuery)) {
					searchQuery = query;
					reloadDicts(false);
				}
			}
		});
		dictListView.setOnScrollListener(new EndlessAbsListScrollListener(5) {
			@Override
			public boolean onLoadMore(int page, int totalItemsCount) {
				// Requests the next page appended to the current rows, without a progress dialog;
				// it is ignored while another search is loading.
				startSearch(false, true);
				return true;
			}
		});
		dictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LingoesObj dict = (LingoesObj)parent.getAdapter().getItem(position);
				if (dict != null) {
					Intent intent = new Intent(DownloadDictActivity.this, LingoesDictDetailActivity.class);
					// LingoesDictDetailActivity reads the id back under this same extra key.
					intent.putExtra("lingoes_dict_id", dict.getDictId());
					startActivity(intent);
				}
			}
		});
	}

	private void refreshDicts() {
		reloadDicts(true);
	}

	// Adapter for the dictionary list; each row keeps its child views in a ViewHolder.
	private class DictAdapter extends ArrayAdapter<LingoesObj> {

		/**
		 * Backed directly by the list passed in, which is dictList at the time the adapter is set.
		 */
		public DictAdapter(Context context, List<LingoesObj> objects) {
			super(context, R.layout.item_lingoes_dictionary, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LingoesObj dict;
			ViewHolder holder;

			// A new row is inflated and its child views are cached in the tag once; recycled rows
			// reuse the cached holder instead of looking the views up again.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_lingoes_dictionary, null);
				holder = new ViewHolder();

				holder.nameView = (TextView)convertView.findViewById(R.id.tv_dict_name);
				holder.descriptionView = (TextView)convertView.findViewById(R.id.tv_dict_description);
				holder.languageView = (TextView)convertView.findViewById(R.id.tv_dict_language);
				holder.gradeView = (TextView)convertView.findViewById(R.id.tv_dict_grade);
				holder.totalWordsView = (TextView)convertView.findViewById(R.id.tv_dict_total_words);
				holder.sizeView = (TextView)convertView.findViewById(R.id.tv_dict_size);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			dict = getItem(position);

			holder.nameView.setText(dict.getName());
			// Visibility is set in both branches because a recycled row may have been hidden for
			// an earlier dictionary without a description.
			if (dict.getDescription() == null || dict.getDescription().trim().isEmpty()) {
				holder.descriptionView.setVisibility(View.GONE);
			} else {
				holder.descriptionView.setVisibility(View.VISIBLE);
				holder.descriptionView.setText(dict.getDescription().trim());
			}
			holder.languageView.setText(dict.getFromLanguage() + " => " + dict.getToLanguage());
			holder.gradeView.setText(String.valueOf(dict.getGrade()));
			holder.totalWordsView.setText(String.valueOf(dict.getTotalWord()));
			holder.sizeView.setText(dict.getSizeString());

			return convertView;
		}
		
		private class ViewHolder {
			TextView nameView;

			TextView descriptionView;

			TextView languageView;

			TextView gradeView;

			TextView totalWordsView;

			TextView sizeView;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == fromLanguageButton) {
			showSelectDialog(fromLanguages, fromLanguage, new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, String item) {
					fromLanguageButton.setText(item);
					// The button shows the label, but the field stores an empty string for the
					// all-language choice, and a reload happens only when the stored value
					// actually changes.
					if (item == null || item.equals(getString(R.string.all_language))) {
						item = "";
					}
					if (!item.equals(fromLanguage)) {
						fromLanguage = item;
						refreshDicts();
					}
				}
			});
		} else if (v == toLanguageButton) {
			// The target dialog offers the same list as the source dialog, including the
			// all-language entry.
			showSelectDialog(fromLanguages, toLanguage, new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, String item) {
					toLanguageButton.setText(item);
					if (item == null || item.equals(getString(R.string.all_language))) {
						item = "";
					}
					if (!item.equals(toLanguage)) {
						toLanguage = item;
						refreshDicts();
					}
				}
			});
		} else if (v == sortTypeButton) {
			showSelectDialog(sortCategories, sortType, new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int position, String item) {
					// A null pick or the current sort is ignored; otherwise the label is shown and
					// the list is reloaded from the first row with a progress dialog.
					if (item != null && !item.equals(sortType)) {
						sortType = item;
						sortTypeButton.setText(sortType);
						reloadDicts(true);
					}
				}
			});
		} else if (v == searchButton) {
			LinearLayout filterLayout = (LinearLayout)findViewById(R.id.layout_filter);
			// Toggles the search box: closing it hides the keyboard and clears the text, which
			// fires afterTextChanged and reloads when a non-empty query was active; opening it
			// focuses the box and shows the keyboard.
			if (searchEdit.getVisibility() == View.VISIBLE) {
				// Layout transition is turned off before hiding the EditText.
				filterLayout.setLayoutTransition(null);

				hideKeyboard();
				searchEdit.setVisibility(View.GONE);
				searchEdit.setText("");
			} else {
				filterLayout.setLayoutTransition(new LayoutTransition());
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				showKeyboard(searchEdit);
			}
		} else if (v == backButton) {
			finish();
		} else if (v == switchLanguageButton) {
			// Swaps source and target; when both are equal, including both empty, nothing changes.
			// For example, from empty and to English become from English and to empty, and the
			// empty side's button shows the all-language label.
			if (fromLanguage == null) {
				fromLanguage = "";
			}
			if (toLanguage == null) {
				toLanguage = "";
			}
			if (!fromLanguage.equals(toLanguage)) {
				String newToLanguage = fromLanguage;
				fromLanguage = toLanguage;
				toLanguage = newToLanguage;
				fromLanguageButton.setText(fromLanguage.trim().isEmpty() ? getString(R.string.all_language) : fromLanguage);
				toLanguageButton.setText(toLanguage.trim().isEmpty() ? getString(R.string.all_language) : toLanguage);
				refreshDicts();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_dict);

		// Order matters: data before views, views before listeners, and the first search, with a
		// progress dialog, last.
		initData();
		bindViews();
		setListeners();
		refreshDicts();
	}

	private void hideKeyboard() {
		// Only hide when some view has focus.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
