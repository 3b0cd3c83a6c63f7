/*
 * Shows and edits the app's settings screen: tap to translate, word of the day, auto speak,
 * definition font size, download folder, and the schedule for word notifications. onCreate reads
 * stored values from the "tl_app" shared preferences into fields, binds the views, renders them,
 * and only then attaches listeners, so the initial setChecked and setProgress calls fire no
 * callbacks. Clicks, switches, dialogs and the time picker change the working fields and re-render
 * through updateNotificationUi. Most values reach storage in onStop, which commits them on an io
 * thread and then sends the reminder broadcast. Word of the day and the download folder are
 * written as soon as they change.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.utils.Consumer;
import com.telritra.dict.lingoes.utils.FileUtils;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, checked-change and time-set listener, so each callback tells its
 * source apart by comparing the view with the stored fields.
 */
public class SettingActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * onActivityResult handles only this request code and passes any other code to the superclass.
	 */
	private final static int REQUEST_CODE_DOWNLOAD_FOLDER = 2010;

	/**
	 * Opened in onCreate before loadSettings, which reads every stored value from it.
	 */
	private SharedPreferences prefs;

	/**
	 * Times are kept as zero-padded "HH:mm" text, the form onTimeSet builds, because parseHour and
	 * parseMinute read them by fixed character positions.
	 */
	private String startTime, endTime;
	// notificationSource: 0 = recent words, 1 = favorite words, 2 = the dictionary in notificationDictId
	private int numOfNotification, notificationSource, definitionFontSize;
	/**
	 * Working copies of stored values; edits change only these fields until saveSettings writes
	 * them in onStop.
	 */
	private boolean notificationEnabled,
					notificationSoundEnabled,
					notificationVibrateEnabled,
					repeatMonday,
					repeatTuesday,
					repeatWednesday,
					repeatThursday,
					repeatFriday,
					repeatSaturday,
					repeatSunday,
					autoSpeak;
	/**
	 * Used only when notificationSource is 2; otherwise it holds the empty string, and it is reset
	 * to empty when that dictionary can no longer be found.
	 */
	private String notificationDictId;
	private boolean tapToTranslate;
	/**
	 * Tells the shared onTimeSet callback which of the two times the open picker edits; onClick
	 * sets it just before the picker is shown.
	 */
	private boolean editingStartTime = true;

	//Layout
	private View layoutLanguageToTranslate;
	private SwitchCompat swTapToTranslate;
	private View layoutWordOfDay;
	private SwitchCompat swWordOfDay;
	private SwitchCompat swNotification;
	private SwitchCompat swNotifySound;
	private SwitchCompat swNotifyVibrate;
	private SwitchCompat swAutoSpeak;
	/**
	 * In the free app, layoutProMask is resized to cover layoutProLimit; in the pro app the mask
	 * is hidden.
	 */
	private RelativeLayout layoutProLimit;
	private FrameLayout layoutProMask;
	private View layoutSettingNotification;
	private View layoutNotifySettingDetail;

	private View notifySource;
	private View notifyNumber;
	private View notifyStartTime;
	private View notifyEndTime;
	private View notifySound;
	private View notifyVibrate;
	private View layoutVoiceSetting;
	private View layoutRate;
	private View layoutShare;
	private View layoutFeedback;
	private View layoutAutoSpeak;

	private View layoutDownloadFolder;
	private TextView tvDownloadFolder;

	private Button btnRepeatMonday;
	private Button btnRepeatTuesday;
	private Button btnRepeatWednesday;
	private Button btnRepeatThursday;
	private Button btnRepeatFriday;
	private Button btnRepeatSaturday;
	private Button btnRepeatSunday;

	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvNumOfNotify;
	private TextView tvSource;

	/**
	 * Progress 0 to 13 maps to a font size of 70% to 200% in steps of 10.
	 */
	private SeekBar seekbarFontSize;
	private TextView tvFontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		prefs = getSharedPreferences("tl_app", Context.MODE_PRIVATE);
		loadSettings();
		initViews();
		updateNotificationUi();
		setListeners();
	}

	private void setListeners() {
		layoutLanguageToTranslate.setOnClickListener(this);
		swTapToTranslate.setOnCheckedChangeListener(this);
		swAutoSpeak.setOnCheckedChangeListener(this);
		swWordOfDay.setOnCheckedChangeListener(this);
		layoutSettingNotification.setOnClickListener(this);
		notifySource.setOnClickListener(this);
		notifyStartTime.setOnClickListener(this);
		notifyEndTime.setOnClickListener(this);
		notifyNumber.setOnClickListener(this);
		notifySound.setOnClickListener(this);
		notifyVibrate.setOnClickListener(this);
		btnRepeatMonday.setOnClickListener(this);
		btnRepeatTuesday.setOnClickListener(this);
		btnRepeatWednesday.setOnClickListener(this);
		btnRepeatThursday.setOnClickListener(this);
		btnRepeatFriday.setOnClickListener(this);
		btnRepeatSaturday.setOnClickListener(this);
		btnRepeatSunday.setOnClickListener(this);
		swNotification.setOnCheckedChangeListener(this);
		swNotifySound.setOnCheckedChangeListener(this);
		swNotifyVibrate.setOnCheckedChangeListener(this);
		layoutVoiceSetting.setOnClickListener(this);
		layoutRate.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutDownloadFolder.setOnClickListener(this);
		layoutAutoSpeak.setOnClickListener(this);
		seekbarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 3 gives 70 + 30 = 100%, the stored default, and progress 13
				// gives 200%.
				int newSize = 70 + 10 * progress;
				// Skips the re-render when the step gives the size already held.
				if (newSize != definitionFontSize) {
					definitionFontSize = newSize;
					updateFontSizeUi();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar exists at this point because setSupportActionBar was just given the
		// toolbar.
		getSupportActionBar().setTitle(getString(R.string.setting));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		layoutLanguageToTranslate = findViewById(R.id.layout_tab_to_translate);
		swTapToTranslate = findViewById(R.id.sw_tap_to_translate);
		swTapToTranslate.setChecked(tapToTranslate);
		layoutWordOfDay = findViewById(R.id.layout_word_of_day);
		swWordOfDay = findViewById(R.id.sw_word_of_day);
		swWordOfDay.setChecked(AppSettings.getInstance().isWordOfDayEnabled());
		swNotification = (SwitchCompat) findViewById(R.id.sw_notification);
		swNotifySound = (SwitchCompat) findViewById(R.id.sw_notify_sound);
		swNotifyVibrate = (SwitchCompat) findViewById(R.id.sw_notify_vibrate);
		layoutSettingNotification = findViewById(R.id.layout_setting_notification);
		layoutNotifySettingDetail = findViewById(R.id.layout_notify_setting_detail);
		notifySource = findViewById(R.id.notify_source);
		notifyNumber = findViewById(R.id.notify_number);
		notifyStartTime = findViewById(R.id.notify_start_time);
		notifyEndTime = findViewById(R.id.notify_end_time);
		notifySound = findViewById(R.id.notify_sound);
		notifyVibrate = findViewById(R.id.notify_vibrate);
		btnRepeatMonday = (Button) findViewById(R.id.btn_repeat_mo);
		btnRepeatTuesday = (Button) findViewById(R.id.btn_repeat_tu);
		btnRepeatWednesday = (Button) findViewById(R.id.btn_repeat_we);
		btnRepeatThursday = (Button) findViewById(R.id.btn_repeat_th);
		btnRepeatFriday = (Button) findViewById(R.id.btn_repeat_fr);
		btnRepeatSaturday = (Button) findViewById(R.id.btn_repeat_sa);
		btnRepeatSunday = (Button) findViewById(R.id.btn_repeat_su);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvNumOfNotify = (TextView) findViewById(R.id.tv_num_of_notify);
		tvSource = (TextView) findViewById(R.id.tv_source);
		tvSource.setSelected(true);
		layoutVoiceSetting = findViewById(R.id.layout_voice_setting);
		layoutRate = findViewById(R.id.layout_rate);
		layoutShare = findViewById(R.id.layout_share);
		layoutFeedback = findViewById(R.id.layout_feedback);
		layoutAutoSpeak = findViewById(R.id.layout_auto_speak);
		swAutoSpeak = (SwitchCompat) findViewById(R.id.sw_auto_speak);

		layoutProLimit = findViewById(R.id.layout_pro_limit);
		layoutProMask = findViewById(R.id.layout_pro_mask);
		if (LingoesApplication.getInstance().isProApp()) {
			//Hide pro mask
			layoutProMask.setVisibility(View.GONE);
		} else {
			// The mask takes the height of layoutProLimit; a pass that changes nothing asks for no new layout.
			layoutProLimit.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
				int height = layoutProLimit.getHeight();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutProMask.getLayoutParams();
				if (params.height != height) {
					params.height = height;
					layoutProMask.setLayoutParams(params);
				}
			});
		}

		seekbarFontSize = (SeekBar) findViewById(R.id.seekbar_font_size);
		// A maximum of 13 matches the 70% to 200% range: (200 - 70) / 10 = 13.
		seekbarFontSize.setMax(13);
		tvFontSize = (TextView) findViewById(R.id.tv_font_size);
		// Runs before the seek bar listener is attached, so this setProgress only positions the
		// thumb.
		updateFontSizeUi();

		String versionString = String.format(getString(R.string.app_info), "2.3.2");
		((TextView) findViewById(R.id.tv_about_app)).setText(versionString);

		layoutDownloadFolder = findViewById(R.id.layout_download_folder);
		tvDownloadFolder = findViewById(R.id.tv_download_folder);
		// 1 = app storage, 2 = SD card
		int downloadFolder = prefs.getInt("pref_download_folder", 1);
		String downloadFolderString;
		// Any stored value other than 2 is shown as app storage.
		if (downloadFolder == 2) {
			downloadFolderString = getString(R.string.sdcard);
		} else {
			downloadFolderString = getString(R.string.cache_storage);
		}
		tvDownloadFolder.setText(downloadFolderString);

		// Set before listeners are attached, so this does not route back into onCheckedChanged.
		swAutoSpeak.setChecked(autoSpeak);
	}

	/**
	 * Shows the size as a percentage and moves the thumb to match; integer division finds the
	 * step, so 100 gives (100 - 70) / 10 = 3.
	 */
	private void updateFontSizeUi() {
		tvFontSize.setText(definitionFontSize + "%");
		seekbarFontSize.setProgress((definitionFontSize - 70) / 10);
	}

	/**
	 * Default values: tap to translate and notifications on, 08:00 to 20:00, two notifications,
	 * every day selected, sound and vibration off, font size 100%. Auto speak is the only value
	 * read from AppSettings instead of prefs.
	 */
	private void loadSettings() {
		tapToTranslate = prefs.getBoolean("tap_to_translate_setting", true);
		notificationEnabled = prefs.getBoolean("word_notification_enable", true);
		notificationSource = prefs.getInt("notification_source", 0);
		notificationDictId = prefs.getString("notification_dict_id", "");
		startTime = prefs.getString("notification_start_time", "08:00");
		endTime = prefs.getString("notification_end_time", "20:00");
		numOfNotification = prefs.getInt("num_of_notification", 2); //Default to 2 notifications
		notificationSoundEnabled = prefs.getBoolean("notification_sound_enable", false);
		notificationVibrateEnabled = prefs.getBoolean("notification_vibrate_enable", false);
		repeatMonday = prefs.getBoolean("repeat_mo", true);
		repeatTuesday = prefs.getBoolean("repeat_tu", true);
		repeatWednesday = prefs.getBoolean("repeat_we", true);
		repeatThursday = prefs.getBoolean("repeat_th", true);
		repeatFriday = prefs.getBoolean("repeat_fr", true);
		repeatSaturday = prefs.getBoolean("repeat_sa", true);
		repeatSunday = prefs.getBoolean("repeat_su", true);
		definitionFontSize = prefs.getInt("definition_font_size", 100);
		autoSpeak = AppSettings.getInstance().isAutoSpeak();
	}

	/**
	 * Writes every working field back under the keys loadSettings reads; commit blocks until the
	 * write finishes, and onStop runs this off the main thread. Auto speak is written under
	 * "key_auto_speak", a key loadSettings does not read.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("tap_to_translate_setting", tapToTranslate);
		editor.putBoolean("word_notification_enable", notificationEnabled);
		editor.putInt("notification_source", notificationSource);
		editor.putString("notification_dict_id", notificationDictId);
		editor.putString("notification_start_time", startTime);
		editor.putString("notification_end_time", endTime);
		editor.putInt("num_of_notification", numOfNotification);
		editor.putBoolean("notification_sound_enable", notificationSoundEnabled);
		editor.putBoolean("notification_vibrate_enable", notificationVibrateEnabled);
		editor.putBoolean("repeat_mo", repeatMonday);
		editor.putBoolean("repeat_tu", repeatTuesday);
		editor.putBoolean("repeat_we", repeatWednesday);
		editor.putBoolean("repeat_th", repeatThursday);
		editor.putBoolean("repeat_fr", repeatFriday);
		editor.putBoolean("repeat_sa", repeatSaturday);
		editor.putBoolean("repeat_su", repeatSunday);
		editor.putInt("definition_font_size", definitionFontSize);
		editor.putBoolean("key_auto_speak", autoSpeak);
		editor.commit();

		// Tap to translate is also handed to AppSettings once the commit has returned.
		AppSettings.getInstance().setTapToTranslate(tapToTranslate);
	}

	/**
	 * Renders the notification section from the fields. When swNotification is set to a changed
	 * value, onCheckedChanged stores that same value and calls this method again; the second
	 * setChecked changes nothing, so the recursion stops after one extra pass.
	 */
	private void updateNotificationUi() {
		swNotification.setChecked(notificationEnabled);
		if (notificationEnabled) {
			layoutNotifySettingDetail.setVisibility(View.VISIBLE);

			String notificationDictionary = null;
			// With a dictionary source, the name is looked up by ID across all stored dictionaries
			// each time this runs.
			if (notificationSource == 2) {
				List<DictionaryItem> allDictionary = LingoesDatabase.getInstance(this).loadItems();
				for (DictionaryItem item : allDictionary) {
					if (item.getDictionaryID().equals(notificationDictId)) {
						notificationDictionary = item.getName();
						break;
					}
				}
			}
			// No name means the chosen dictionary was not found, so the source falls back to
			// recent words with an empty ID. The next saveSettings stores that fallback.
			if (notificationDictionary == null) {
				if (notificationSource == 2) {
					notificationSource = 0;
					notificationDictId = "";
				}
				// Source 1 shows the favorites label; 0 or any other value shows recent words.
				notificationDictionary = getString(notificationSource ==
						1 ? R.string.favorite_words : R.string.your_recent);
			}

			tvSource.setText(notificationDictionary);
			tvStartTime.setText(startTime);
			tvEndTime.setText(endTime);
			// The count is formatted as text because setText with a bare int would treat it as a
			// resource ID.
			tvNumOfNotify.setText(String.format("%d", numOfNotification));

			swNotifySound.setChecked(notificationSoundEnabled);
			swNotifyVibrate.setChecked(notificationVibrateEnabled);

			setRepeatButtonState(btnRepeatMonday, repeatMonday);
			setRepeatButtonState(btnRepeatTuesday, repeatTuesday);
			setRepeatButtonState(btnRepeatWednesday, repeatWednesday);
			setRepeatButtonState(btnRepeatThursday, repeatThursday);
			setRepeatButtonState(btnRepeatFriday, repeatFriday);
			setRepeatButtonState(btnRepeatSaturday, repeatSaturday);
			setRepeatButtonState(btnRepeatSunday, repeatSunday);

		} else {
			layoutNotifySettingDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the selected state as a Boolean in the button's tag and shows it through the
	 * background drawable.
	 */
	private void setRepeatButtonState(Button btn, boolean isSelected) {
		btn.setTag(isSelected);
		if (isSelected) {
			btn.setBackgroundResource(R.drawable.bg_round_enable);
		} else {
			btn.setBackgroundResource(R.drawable.bg_round_disable);
		}
	}

	/**
	 * Offers app storage and SD card, preselects the stored choice, and saves a new choice at once
	 * with apply instead of waiting for onStop.
	 */
	private void showDownloadFolderDialog() {
		SelectItemDialog dialog = new SelectItemDialog();
		List<String> lst = new ArrayList<>();
		String cacheDownloadFolder = getString(R.string.cache_storage);
		lst.add(cacheDownloadFolder);
		String sdCardDownloadFolder = getString(R.string.sdcard);
		lst.add(sdCardDownloadFolder);
		dialog.setItems(lst);
		int downloadFolder = prefs.getInt("pref_download_folder", 1);
		String downloadFolderString;
		if (downloadFolder == 2) {
			downloadFolderString = sdCardDownloadFolder;
		} else {
			downloadFolderString = cacheDownloadFolder;
		}
		dialog.setSelectedItem(downloadFolderString);
		dialog.setOnItemSelectedListener((position, item) -> {
			int selectedFolder;
			// The choice is recognised by its label: the SD card label maps to 2, and anything
			// else maps to 1.
			if (sdCardDownloadFolder.equals(item)) {
				selectedFolder = 2;
			} else {
				selectedFolder = 1;
			}
			prefs.edit().putInt("pref_download_folder", selectedFolder).apply();
			tvDownloadFolder.setText(item);
		});
		dialog.show(getSupportFragmentManager(), "SelectItemDialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the download folder request is handled; the picked URI's
		// path is shown in a toast and is not stored.
		if (requestCode == REQUEST_CODE_DOWNLOAD_FOLDER && resultCode == RESULT_OK) {
			try {
				if (data != null) {
					Uri treeUri = data.getData();
					if (treeUri != null) {
						Toast.makeText(this, "Folder Path: " + FileUtils.getPath(this, treeUri), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception while resolving the path, including one from FileUtils.getPath,
				// ends in this toast.
				Toast.makeText(this, "Cannot get path", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	@SuppressLint("CheckResult")
	protected void onStop() {
		super.onStop();
		// Saving runs on an io thread. The broadcast is sent from the completion callback, so it
		// comes after the commit; with no observeOn, that callback also runs on the io thread.
		io.reactivex.Completable.fromCallable(() -> {
			saveSettings();
			return null;
		})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.subscribe(new Consumer(() -> {
					LingoesApplication.getInstance().sendReminderBroadcast();
					return null;
				}));
	}

	/**
	 * Lists recent words, then favorites, then each dictionary name, and preselects the current
	 * source. On selection the label decides the source; for a dictionary, the first one whose
	 * name equals the label supplies the ID, so duplicate names resolve to the earliest in
	 * loadItems order.
	 */
	private void showSourceDialog() {
		List<String> lstItems = new ArrayList<>();

		// Favorites is the default highlight; for source 2 it stays highlighted only if no
		// dictionary matches the stored ID.
		String currentNotification = getString(R.string.your_favorite);
		if (notificationSource == 0) {
			currentNotification = getString(R.string.your_recent);
		}

		lstItems.add(getString(R.string.your_recent));
		lstItems.add(getString(R.string.your_favorite));

		List<DictionaryItem> allDictionary = LingoesDatabase.getInstance(this).loadItems();
		for (DictionaryItem item : allDictionary) {
			lstItems.add(item.getName());
			if (notificationSource == 2 && item.getDictionaryID().equals(notificationDictId)) {
				currentNotification = item.getName();
			}
		}

		SelectItemDialog dialog = new SelectItemDialog();
		dialog.setItems(lstItems);
		dialog.setOnItemSelectedListener((index, item) -> {
			if (getString(R.string.your_recent).equals(item)) {
				notificationSource = 0;
			} else if (getString(R.string.your_favorite).equals(item)) {
				notificationSource = 1;
			} else {
				for (DictionaryItem dictionaryItem : allDictionary) {
					if (dictionaryItem.getName().equals(item)) {
						notificationSource = 2;
						notificationDictId = dictionaryItem.getDictionaryID();
						break;
					}
				}
			}
			// Sets the label directly; updateNotificationUi is not called here.
			tvSource.setText(item);
		});
		dialog.setSelectedItem(currentNotification);
		dialog.show(getSupportFragmentManager(), "SelectItemDialog");
	}

	/**
	 * Offers one entry per half hour of the window, plus one. Example: 08:00 to 20:00 is 720
	 * minutes, which gives 1 + 720 / 30 = 25 entries labelled 01 to 25.
	 */
	private void showNumOfNotifyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.app_name);
		int min = minutesBetween(endTime, startTime);
		int numOfItem = 1 + min / 30;
		String[] items = new String[numOfItem];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.format("%02d", i + 1);
		}

		// Index numOfNotification - 1 preselects the current count; the clamp in onTimeSet keeps
		// that index inside the list.
		builder.setSingleChoiceItems(items, numOfNotification - 1, (dialog, which) -> {
			numOfNotification = which + 1;
			updateNotificationUi();
			dialog.dismiss();
		});

		builder.show();
	}

	/**
	 * Returns the first time minus the second, in minutes, and is negative when the first is
	 * earlier. Example: ("20:00", "08:00") gives (20 - 8) * 60 + 0 - 0 = 720. Callers pass the
	 * later time first.
	 */
	private int minutesBetween(String startTime, String endTime) {
		return (parseHour(startTime) - parseHour(endTime)) * 60 + parseMinute(startTime) - parseMinute(endTime);
	}

	/**
	 * Reads the hour from the first two characters of an "HH:mm" string; a null, short or
	 * non-numeric value gives 7.
	 */
	public static int parseHour(String time) {
		int hour;
		try {
			hour = Integer.parseInt(time.substring(0, 2));
		} catch (Exception e) {
			//Set default time is 7:00
			hour = 7;
		}
		return hour;
	}

	/**
	 * Reads the minutes from characters 3 and 4, so "20:45" gives 45. Any failure gives 0, so
	 * together with parseHour an unreadable time becomes 07:00.
	 */
	public static int parseMinute(String time) {
		int minutes;
		try {
			minutes = Integer.parseInt(time.substring(3, 5));
		} catch (Exception e) {
			//Set default time is 7:00
			minutes = 0;
		}
		return minutes;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Pads both parts to two digits to keep the fixed positions the parsers read; 9:05 becomes
		// "09:05".
		String selectedTime = "" + String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
		if (editingStartTime) {
			// The window must stay longer than 30 minutes, with the end after the start. With the
			// end at 20:00, a start of 19:40 leaves 20 minutes, so it is rejected and the old
			// start is kept.
			if (minutesBetween(endTime, selectedTime) <= 30) {
				showTimeError();
				return;
			}
			startTime = selectedTime;
		} else {
			// The same rule applies to the end: with the start at 08:00, an end of 08:30 leaves
			// exactly 30 minutes and is rejected.
			if (minutesBetween(selectedTime, startTime) <= 30) {
				showTimeError();
				return;
			}

			endTime = selectedTime;
		}

		// A shorter window holds fewer notifications, so the count is cut to the new maximum.
		// Example: 08:00 to 09:00 gives 1 + 60 / 30 = 3.
		int min = minutesBetween(endTime, startTime);
		int max = 1 + min / 30;

		if (numOfNotification > max) {
			numOfNotification = max;
		}

		updateNotificationUi();
	}

	@Override
	public void onClick(View v) {
		if (v == layoutLanguageToTranslate) {
			// Toggling the switch goes through onCheckedChanged, which updates tapToTranslate.
			swTapToTranslate.toggle();
			return;
		} else if (v == layoutRate) {
			try {
				// Tries the store app's market scheme first and falls back to the web page when no
				// app handles it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName())));
			}
			// Reached once either store target has been started.
			prefs.edit().putBoolean("alreadyRate", true).apply();
			return;
		} else if (v == layoutVoiceSetting) {
			startActivity(new Intent(this, VoiceSettingActivity.class));
			return;
		} else if (v == layoutDownloadFolder) {
			// The dialog opens only when LingoesApplication.checkStoragePermission returns true.
			if (LingoesApplication.checkStoragePermission(this)) {
				showDownloadFolderDialog();
			}
			return;
		} else if (v == layoutShare) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + getPackageName());
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_name)));
			return;
		} else if (v == layoutFeedback) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedback_email)});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
			startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_title)));
			return;
		} else if (v == notifySource) {
			showSourceDialog();
			return;
		} else if (v == notifyNumber) {
			showNumOfNotifyDialog();
			return;
		} else if (v == notifyStartTime || v == notifyEndTime) {
			editingStartTime = v == notifyStartTime;
			String time = editingStartTime ? startTime : endTime;
			// The picker opens at the current value of the chosen time, in 24-hour mode.
			TimePickerDialog dialog = new TimePickerDialog(this,
					this,
					parseHour(time),
					parseMinute(time),
					true);
			dialog.show();
			return;
		} else if (v == layoutSettingNotification) {
			notificationEnabled = !notificationEnabled;
		} else if (v == notifySound) {
			notificationSoundEnabled = !notificationSoundEnabled;
		} else if (v == notifyVibrate) {
			notificationVibrateEnabled = !notificationVibrateEnabled;
		} else if (v == btnRepeatMonday) {
			repeatMonday = !repeatMonday;
		} else if (v == btnRepeatTuesday) {
			repeatTuesday = !repeatTuesday;
		} else if (v == btnRepeatWednesday) {
			repeatWednesday = !repeatWednesday;
		} else if (v == btnRepeatThursday) {
			repeatThursday = !repeatThursday;
		} else if (v == btnRepeatFriday) {
			repeatFriday = !repeatFriday;
		} else if (v == btnRepeatSaturday) {
			repeatSaturday = !repeatSaturday;
		} else if (v == btnRepeatSunday) {
			repeatSunday = !repeatSunday;
		} else if (v == layoutAutoSpeak) {
			// Only the switch is set here; onCheckedChanged then updates autoSpeak.
			swAutoSpeak.setChecked(!autoSpeak);
		}

		updateNotificationUi();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == swTapToTranslate) {
			tapToTranslate = isChecked;
			return;
		}

		if (buttonView == swWordOfDay) {
			AppSettings.getInstance().setWordOfDayEnabled(isChecked);
			return;
		}

		if (buttonView == swNotification) {
			notificationEnabled = isChecked;
		} else if (buttonView == swNotifySound) {
			notificationSoundEnabled = isChecked;
		} else if (buttonView == swNotifyVibrate) {
			notificationVibrateEnabled = isChecked;
		} else if (buttonView == swAutoSpeak) {
			autoSpeak = isChecked;
		}

		updateNotificationUi();
	}

	private void showTimeError() {
		// Reports a rejected time; the caller has already returned without changing either time.
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.set_time_error);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes the screen, and onStop then saves the settings.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
