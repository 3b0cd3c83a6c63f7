/*
 * Builds the home screen: action rows that open other screens or flows, a placeholder when no
 * dictionary is installed, an ad row in the free version, and a word-of-day card. onCreateView
 * builds the rows, attaches the presenter and requests the current day. The presenter answers
 * through showWordOfDay, hideProgress and showMessage. The card appears on the first
 * showWordOfDay, and its day buttons call navigate again.
 */
package com.telritra.dict.lingoes.features.maindict.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.databinding.ItemWordOfDayBase;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.models.WordOfDay;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.ui.activity.DictionaryManagerActivity;
import com.telritra.dict.lingoes.ui.activity.DownloadDictActivity;
import com.telritra.dict.lingoes.ui.activity.SettingActivity;
import com.telritra.dict.lingoes.ui.activity.UserWordActivity;
import com.telritra.dict.lingoes.ui.custom.FbAdsView;
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainHomeFragment extends Fragment implements SearchResultListener, WordOfDayContract.WordOfDayView {
    private LinearLayout mainLayout;
    private View upgradeView;
    private View noDictView;
    /**
     * Null until the first showWordOfDay after each onCreateView; onDestroyView resets it.
     */
    private ItemWordOfDayBase wordOfDayBinding;
    /**
     * Created with the fragment and reused across view recreations; attached in onCreateView and
     * detached in onDestroyView.
     */
    private WordOfDayContract.WordOfDayPresenter presenter = new WordOfDayPresenter();

    /**
     * Inflates one row without attaching it, so the explicit addView below places it at the end.
     * The icon gets an oval background in the given color resource. The listener goes on the inner
     * ll_action_content view, not on the row root. The row is returned so a caller can keep it, as
     * upgradeView does.
     */
    private View addActionItem(LinearLayout mainLayout, final int actionBgColor, final int actionIconId, int actionStringId, View.OnClickListener clickListener) {
        View actionItemView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_action, mainLayout, false);
        ImageView actionIconImageView = (ImageView) actionItemView.findViewById(R.id.iv_action_icon);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(getResources().getColor(actionBgColor));
        actionIconImageView.setBackgroundDrawable(drawable);
        actionIconImageView.setImageResource(actionIconId);
        TextView actionTextView = (TextView) actionItemView.findViewById(R.id.tv_action);
        actionTextView.setText(actionStringId);
        actionItemView.findViewById(R.id.ll_action_content).setOnClickListener(clickListener);
        mainLayout.addView(actionItemView);
        return actionItemView;
    }

    /**
     * Returns the today string for the current day, or the yesterday string when the date's
     * DAY_OF_YEAR is one less (today 150, date 149), both only within the current year. Otherwise
     * it returns a weekday name followed by day-month-year with dashes, and an empty string for
     * null. A date on the previous year's last day therefore gets the full format on the first day
     * of a year.
     */
    private String formatDate(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            if (cal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {
                if (cal.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR)) {
                    return getString(R.string.all_today);
                } else if (cal.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR) + 1) {
                    return getString(R.string.all_yesterday);
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd-MM-yyyy");
            return sdf.format(date);
        }
        return "";
    }

    /**
     * Rows are added in a fixed order, and the ad insertion at the end counts children by index,
     * so adding rows above changes where the ad lands.
     */
    private void addActions(LinearLayout mainLayout) {
        LingoesDatabase dictionaryManager = LingoesDatabase.getInstance(getContext());
        List<DictionaryItem> dictionaries = dictionaryManager.loadItems();
        // With no dictionaries, a placeholder that opens the download screen goes first. The
        // fragment registers as a database listener so onNoResults can hide it.
        if (dictionaries.isEmpty()) {
            noDictView = LayoutInflater.from(getContext()).inflate(R.layout.item_no_dict_data, mainLayout, false);
            noDictView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), DownloadDictActivity.class));
                }
            });
            mainLayout.addView(noDictView);
            LingoesDatabase.getInstance(getContext()).addListener(this);
        }

        addActionItem(mainLayout, R.color.action_color_1, R.drawable.ic_quick_translate_white, R.string.quick_lookup, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check also fails for a null activity, so the tap then only sends
                // the event.
                if (getActivity() instanceof MainDictionaryActivity) {
                    ((MainDictionaryActivity) getActivity()).startQuickTranslate();
                }
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Quick Translate");
            }
        });

        addActionItem(mainLayout, R.color.action_color_2, R.drawable.ic_favourite_words, R.string.your_favorite, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UserWordActivity.class));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Favourite Word");
            }
        });

        addActionItem(mainLayout, R.color.action_color_3, R.drawable.ic_history_dark, R.string.your_recent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserWordActivity.class);
                intent.putExtra("is_recent_word", true);
                startActivity(intent);
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Recent Word");
            }
        });

        addActionItem(mainLayout, R.color.action_color_4, R.drawable.ic_change, R.string.change_dictionary_order, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the list at click time instead of reusing the one read when the rows
                // were built.
                final List<DictionaryItem> dictionaries = LingoesDatabase.getInstance(getContext()).loadItems();
                if (!dictionaries.isEmpty()) {
                    List<String> display = new ArrayList<>();
                    for (DictionaryItem dictionary : dictionaries) {
                        display.add(dictionary.getName());
                    }
                    SelectItemDialog dialog = new SelectItemDialog();
                    dialog.setItems(display);
                    dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position, String text) {
                            // Moves the chosen dictionary to the front: with [A, B, C] and
                            // position 2, the list becomes [C, A, B], then saveOrder is called.
                            // Position 0 is already first, and the size check ignores indexes past
                            // the end.
                            if (position != 0 && position < dictionaries.size()) {
                                dictionaries.add(0, dictionaries.remove(position));
                                LingoesDatabase.getInstance(getContext()).saveOrder();
                            }
                        }
                    });
                    dialog.show(getActivity().getSupportFragmentManager(), "SelectItemDialog");
                }
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Change Dict Order");
            }
        });

        addActionItem(mainLayout, R.color.action_color_5, R.drawable.ic_download_white, R.string.download_dictionary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DownloadDictActivity.class));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Download Dictionary");
            }
        });

        addActionItem(mainLayout, R.color.action_color_6, R.drawable.ic_dictionary_manager_white, R.string.dictionary_manager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DictionaryManagerActivity.class));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Dictionary Manager");
            }
        });

        addActionItem(mainLayout, R.color.action_color_7, R.drawable.ic_human_voice, R.string.all_nature_voice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), VoicePackageManagementActivity.class));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Natural Voice Engine");
            }
        });

        // Kept in upgradeView so the row can be hidden here for the pro app, or later through
        // setUpgradeVisibility.
        upgradeView = addActionItem(mainLayout, R.color.action_color_11, R.drawable.ic_upgrade, R.string.upgrade, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainDictionaryActivity) {
                    ((MainDictionaryActivity) getActivity()).startPurchaseFlow();
                }
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Upgrade Pro");
            }
        });

        if (LingoesApplication.getInstance().isProApp()) {
            upgradeView.setVisibility(View.GONE);
        }

        addActionItem(mainLayout, R.color.action_color_8, R.drawable.ic_share, R.string.share_to_your_friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The package name is appended directly to share_app_text, so any separator must
                // be part of that string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + getContext().getPackageName());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Share");
            }
        });

        addActionItem(mainLayout, R.color.action_color_9, R.drawable.ic_rate, R.string.rate_if_u_like, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Tries the store app's market URI first; if no activity handles it, startActivity
                // throws ActivityNotFoundException and the web store page for the same package
                // opens instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
                    startActivity(intent);
                }
                // The alreadyRate flag in the tl_app preferences is written once either
                // startActivity call returns, whether or not a rating is given.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("tl_app", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("alreadyRate", true).apply();
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Rate");
            }
        });

        addActionItem(mainLayout, R.color.action_color_10, R.drawable.ic_setting_white, R.string.setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SettingActivity.class));
                LingoesApplication.getInstance().sendEvent("SelectMenu", "Setting");
            }
        });

        // In the free version an ad row is inserted at index 3, or at index 5 when the presenter
        // reports isLoaded false, and padded with the main_action_padding dimensions.
        if (LingoesApplication.isFreeVersion()) {
            FbAdsView adsView = new FbAdsView(mainLayout.getContext(), null);
            mainLayout.addView(adsView, presenter.isLoaded() ? 3 : 5);
            int lr = getResources().getDimensionPixelSize(R.dimen.main_action_padding_lr);
            int tb = getResources().getDimensionPixelSize(R.dimen.main_action_padding_tb);
            adsView.setPadding(lr, tb, lr, tb);
            adsView.setBackgroundResource(R.drawable.bg_fb_ad_full);
        }
    }

    /**
     * Drives the next-day button. Returns true for null, for the current day of the current year,
     * or for a later moment within the current year; anything else is false. Example: a date whose
     * DAY_OF_YEAR is yesterday's returns false, so next stays visible.
     */
    private boolean isToday(Date date) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);
            if (cal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {
                if (cal.get(Calendar.DAY_OF_YEAR) == dateCal.get(Calendar.DAY_OF_YEAR) ||
                        date.getTime() > cal.getTimeInMillis()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void hideProgress() {
        // The binding is null before the first showWordOfDay and after onDestroyView; the
        // resulting exception is caught and printed instead of crashing.
        try {
            wordOfDayBinding.flWordOfDayProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(int resId) {
        // Snackbar needs the fragment's root view, so this relies on the view still existing when
        // the presenter reports.
        Snackbar.make(getView(), resId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showWordOfDay(final WordOfDay wordOfDay) {
        // Builds the card once per view. It is inflated without attaching, inserted at index 0
        // above the action rows, shown or hidden by the word-of-day setting, and given its
        // listeners. Later calls only refresh its contents.
        if (wordOfDayBinding == null) {
            wordOfDayBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.item_word_of_day, mainLayout, false);
            mainLayout.addView(wordOfDayBinding.getRoot(), 0);
            wordOfDayBinding.getRoot().setVisibility(AppSettings.getInstance().isWordOfDayEnabled() ? View.VISIBLE : View.GONE);
            wordOfDayBinding.btnNextDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress overlay stays until the presenter answers with showWordOfDay,
                    // which hides it, or with hideProgress.
                    wordOfDayBinding.flWordOfDayProgress.setVisibility(View.VISIBLE);
                    presenter.navigate(WordOfDayContract.Direction.NEXT);
                }
            });
            wordOfDayBinding.btnBackDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordOfDayBinding.flWordOfDayProgress.setVisibility(View.VISIBLE);
                    presenter.navigate(WordOfDayContract.Direction.PREVIOUS);
                }
            });
            wordOfDayBinding.btnUkPronunciation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The UK button passes type 1 and the US button type 0 to playPronunciation.
                    presenter.playPronunciation(1);
                }
            });
            wordOfDayBinding.btnUsPronunciation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.playPronunciation(0);
                }
            });
        }
        wordOfDayBinding.flWordOfDayProgress.setVisibility(View.GONE);
        wordOfDayBinding.tvWordOfDay.setText(wordOfDay.getWord());
        // Each pronunciation is wrapped in slashes, so a value ipa shows as /ipa/.
        wordOfDayBinding.tvUsPronunciation.setText("/" + wordOfDay.getUsPronunciation() + "/");
        wordOfDayBinding.tvUkPronunciation.setText("/" + wordOfDay.getUkPronunciation() + "/");
        wordOfDayBinding.tvWordDefinition.setText(wordOfDay.getFirstMeaning());
        wordOfDayBinding.tvCurrentDay.setText(formatDate(wordOfDay.getDate()));
        // Next is hidden whenever isToday holds, so the user cannot step past the current day.
        wordOfDayBinding.btnNextDay.setVisibility(isToday(wordOfDay.getDate()) ? View.GONE : View.VISIBLE);
        // Glide uses the application context, so the request follows the application's lifecycle
        // rather than this fragment's; the placeholder shows until the image loads.
        Glide.with(getContext().getApplicationContext()).load(wordOfDay.getRandomImgUrl()).placeholder(R.drawable.place_holder_word_of_day).centerCrop().dontAnimate().into(wordOfDayBinding.imgWordOfDay);
    }

    /**
     * Does nothing without a view, because upgradeView is null before onCreateView and after
     * onDestroyView.
     */
    public void setUpgradeVisibility(int visibility) {
        if (upgradeView != null) {
            upgradeView.setVisibility(visibility);
        }
    }

    @Override
    public void onWordsFound(List<WordDefinition> definition) {

    }

    @Override
    public void onSuggestionsLoaded(List<String> newSuggestions, boolean showWordForLearning) {

    }

    @Override
    public void onNoResults() {
        // Hides the placeholder when the database reports onNoResults. runOnUiThread puts the
        // change on the main thread whichever thread calls back, and the checks skip it when no
        // placeholder was added or the fragment is detached.
        if (noDictView != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDictView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_dictionary, container, false);
        this.mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        // Rows are built before the presenter is attached, so the card added on the first
        // showWordOfDay lands above them at index 0.
        addActions(mainLayout);
        this.presenter.attachView(this);
        this.presenter.navigate(WordOfDayContract.Direction.CURRENT);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching first stops the presenter from reaching views that are about to be released.
        // The references are cleared because the fragment can outlive its view and build a new
        // one.
        this.presenter.detachView();
        this.mainLayout = null;
        this.upgradeView = null;
        this.noDictView = null;
        this.wordOfDayBinding = null;
        LingoesDatabase.getInstance(getContext()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wordOfDayBinding == null || wordOfDayBinding.getRoot() == null) {
            return;
        }

        // Re-applies the word-of-day setting, which may have changed on another screen while this
        // one was paused, and touches visibility only when it differs.
        if (!AppSettings.getInstance().isWordOfDayEnabled() && wordOfDayBinding.getRoot().getVisibility() == View.VISIBLE) {
            wordOfDayBinding.getRoot().setVisibility(View.GONE);
        } else if (AppSettings.getInstance().isWordOfDayEnabled() && wordOfDayBinding.getRoot().getVisibility() != View.VISIBLE) {
            wordOfDayBinding.getRoot().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
