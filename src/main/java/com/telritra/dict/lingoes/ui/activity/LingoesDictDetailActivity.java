/*
 * Shows the details of one dictionary, looked up in LingoesDatabase2 by the id in the launching
 * intent, and lets the user download or remove it. A background query of the installed items in
 * LingoesDatabase switches the icon to the remove form when this dictionary is present. The
 * download button either confirms and runs DeleteDictTask on the matching installed item, or
 * starts DownloadDictionaryService with the dictionary id. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, shows download and extract progress for that id and
 * reports the final result in a dialog.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase2;
import com.telritra.dict.lingoes.databinding.ActivityLingoesDictDetailBase;
import com.telritra.dict.lingoes.utils.DeleteDictTask;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.dict.lingoes.services.DownloadDictionaryService;

import java.util.List;

public class LingoesDictDetailActivity extends AppCompatActivity {

	private LingoesObj dict;
	private ActivityLingoesDictDetailBase binding;
	private ProgressBar progressBar;
	private ImageButton downloadButton;
	private ImageButton backButton;
	private String dictId;

	private void loadDict() {
		// The id comes from the extra set by DownloadDictActivity; dict may be null, and every
		// dict-dependent step below checks for it.
		dictId = getIntent().getStringExtra("lingoes_dict_id");
		dict = LingoesDatabase2.getInstance(this).getDictById(dictId);
	}

	private void bindViews() {
		if (dict != null) {
			binding.titleView.setText(dict.getName());
			binding.nameView.setText(dict.getName());
			if (dict.getDescription() == null || dict.getDescription().trim().isEmpty()) {
				binding.descriptionView.setVisibility(View.GONE);
			} else {
				// The description is rendered as HTML; when it is empty the view is hidden
				// instead.
				binding.descriptionView.setText(Html.fromHtml(dict.getDescription().trim()));
			}
			binding.versionView.setText(dict.getVersion());
			binding.languageView.setText(dict.getFromLanguage() + " => " + dict.getToLanguage());
			binding.authorView.setText(dict.getAuthor());
			binding.gradeView.setText(String.valueOf(dict.getGrade()));
			binding.totalWordsView.setText(String.valueOf(dict.getTotalWord()));
			binding.sizeView.setText(dict.getSizeString());
			binding.onlineView.setText(getString(dict.isOnline() ? R.string.yes : R.string.no));
		}
		// These views are looked up whether or not dict loaded, because setListeners and the
		// receiver use them unconditionally.
		backButton = (ImageButton)findViewById(R.id.btn_back);
		downloadButton = (ImageButton)findViewById(R.id.btn_download_dict);
		progressBar = (ProgressBar)findViewById(R.id.pb_download);
		loadInstalledState();
	}

	private void loadInstalledState() {
		if (dict != null) {
			new AsyncTask<Object, Void, List<DictionaryItem>>() {

				protected List<DictionaryItem> queryInstalled(Object ... params) {
					// Reads all installed items off the main thread.
					return LingoesDatabase.getInstance(LingoesDictDetailActivity.this).loadItems();
				}
				
				protected void updateInstalledState(List<DictionaryItem> items) {
					// Membership relies on DictionaryItem equality with an item built from this
					// dictionary; a null list leaves the icon unchanged.
					if (items != null && items.contains(new DictionaryItem(dict))) {
						binding.downloadIcon.setImageResource(R.drawable.ic_remove_dictionary);
					}
				}

				@Override
				protected List<DictionaryItem> doInBackground(Object[] params) {
					return queryInstalled(params);
				}
				
				@Override
				protected void onPostExecute(List<DictionaryItem> result) {
					updateInstalledState(result);
				}
			}.execute();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String dictionaryId = intent.getStringExtra("dict_id");
			if ("com.telritra.dict.lingoes.DOWNLOAD_PROGRESS".equals(action) || "com.telritra.dict.lingoes.EXTRACT_PROGRESS".equals(action)
					|| "com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(action)) {
				// Broadcasts for other dictionaries, or without a dict_id, are ignored.
				if (dictionaryId != null && dictionaryId.equals(dictId)) {
					if ("com.telritra.dict.lingoes.DOWNLOAD_PROGRESS".equals(action)
							|| "com.telritra.dict.lingoes.EXTRACT_PROGRESS".equals(action)) {
						// Progress defaults to 0 when the extra is missing; the icon tells the
						// download phase apart from the extract phase.
						int progress = intent.getIntExtra("progress", 0);
						progressBar.setProgress(progress);
						progressBar.setVisibility(View.VISIBLE);
						downloadButton.setImageResource("com.telritra.dict.lingoes.DOWNLOAD_PROGRESS".equals(action) ? R.drawable.ic_download_white
								: R.drawable.ic_extract);
					} else if ("com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(action)) {
						progressBar.setVisibility(View.INVISIBLE);
						// A missing success flag counts as success; on failure the message comes
						// from the error_message extra.
						boolean success = intent.getBooleanExtra("is_add_success", true);
						downloadButton.setImageResource(success ? R.drawable.ic_remove_dictionary : R.drawable.ic_download_white);
						String message = success ? getString(R.string.msg_add_dict_success) : intent.getStringExtra("error_message");
						new AlertDialog.Builder(LingoesDictDetailActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name).setMessage(message)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();

						// Cancel the download notification.
						NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
						notificationManager.cancel(128);
					}
				}
			}
		}
	};

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dict != null) {	
					// The installed list is re-read on each tap, so the choice between delete and
					// download reflects the current state.
					List<DictionaryItem> dicts = LingoesDatabase.getInstance(LingoesDictDetailActivity.this).loadItems();
					DictionaryItem dictionaryItem = new DictionaryItem(dict);
					if (dicts.contains(dictionaryItem)) {	
						// Deletion uses the stored installed entry found through equality, not the
						// freshly built item.
						final DictionaryItem removingDict = dicts.get(dicts.indexOf(dictionaryItem));
						new AlertDialog.Builder(LingoesDictDetailActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(R.string.app_name)
						.setMessage(R.string.confirm_delete_dictionary)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Shown while DeleteDictTask runs and dismissed in its
								// onPostExecute, which then restores the download icon.
								final Dialog deletingDialog = new AlertDialog.Builder(LingoesDictDetailActivity.this)
								.setMessage(R.string.deleting).show();

								new DeleteDictTask(LingoesDictDetailActivity.this, removingDict) {
									@Override
									protected void onPostExecute(Void result) {
										super.onPostExecute(result);
										deletingDialog.dismiss();
										binding.downloadIcon.setImageResource(R.drawable.ic_download_white);
									}
								}.execute();
							}
						}).show();
						
					} else {
						// When the dictionary is not installed, the service is handed its id and
						// reports back through the broadcasts handled above.
						Intent intent = new Intent(LingoesDictDetailActivity.this, DownloadDictionaryService.class);
						intent.putExtra("dict_id", dict.getDictId());
						startService(intent);
					}
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_lingoes_dict_detail);

		loadDict();
		bindViews();
		setListeners();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telritra.dict.lingoes.DOWNLOAD_PROGRESS");
		intentFilter.addAction("com.telritra.dict.lingoes.EXTRACT_PROGRESS");
		intentFilter.addAction("com.telritra.dict.lingoes.ADD_DICT_COMPLETED");
		// Registered after bindViews so the progress views exist when the first broadcast arrives;
		// onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

}
