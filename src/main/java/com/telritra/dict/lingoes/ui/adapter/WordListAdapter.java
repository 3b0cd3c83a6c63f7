/*
 * Shows search or history words in a RecyclerView, with an optional loading footer at the end and
 * an ad row at position 3. getItemCount counts the words plus the footer, then decides and stores
 * showAd. getItemViewType and onBindViewHolder read showAd to place and skip the ad row, so they
 * rely on getItemCount having run first. A click on a word row passes that row's text to the
 * WordClickListener.
 */
package com.telritra.dict.lingoes.ui.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.databinding.ItemWordNewBase;

import java.util.ArrayList;
import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface WordClickListener {
    void onWordClick(String selectedWord);
  }

  /**
   * Holder for word item in list
   */
  public class WordCardHolder extends RecyclerView.ViewHolder {

    private ItemWordNewBase binding;

    public WordCardHolder(final View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
      binding.rootLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onWordClick(binding.tvWord.getText().toString());
          }
        }
      });

    }

    public WordCardHolder(View itemView, boolean darkTheme) {
      this(itemView);
      if (darkTheme) {
        // In the dark theme, the word text, both icons and the divider are tinted with main_text.
        int textColor = binding.rootLayout.getResources().getColor(R.color.main_text);
        binding.tvWord.setTextColor(textColor);
        binding.imgWordType.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        binding.imgWordSelected.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        binding.viewDivide.setBackgroundColor(textColor);
      }
    }

    /**
     * isHistory picks the history icon, otherwise the search icon.
     */
    public void bind(String word, boolean isHistory) {
      binding.tvWord.setText(word);
      binding.imgWordType.setImageResource(isHistory ? R.drawable.ic_history_dark : R.drawable.ic_action_search);
    }

  }

  public class FooterHolder extends RecyclerView.ViewHolder {

    public FooterHolder(View v) {
      super(v);
    }
  }

  private WordClickListener listener;

  private List<String> words;

  private boolean loadingMore;
  private boolean history;
  /**
   * Recomputed on every getItemCount call.
   */
  private boolean showAd = false;

  private boolean darkTheme = false;

  public WordListAdapter() {
    super();
    words = new ArrayList<String>();
  }

  public WordListAdapter(boolean darkTheme) {
    this();
    this.darkTheme = darkTheme;
  }


  @Override
  public int getItemCount() {
    // Six words while loading gives 7, which is above 5, so with ads enabled the count is 8. Five
    // words and no loading gives 5 and no ad.
    int size = words.size() + (loadingMore ? 1 : 0);
    showAd = size > 5 && LingoesApplication.isAdEnabled();
    return size + (showAd ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // Type 2 is the ad row, 0 the loading footer in the last position and 1 a word; the ad check
    // comes first.
    if (showAd && position == 3) {
      return 2;
    } else if (loadingMore && position == getItemCount() - 1) {
      return 0; // footer loading
    }
    return 1; // word list item
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == 1) {
      View itemView = inflater.inflate(R.layout.item_word_new, parent, false);
      return new WordCardHolder(itemView, darkTheme);
    } else if (viewType == 2) {
      View v = inflater.inflate(R.layout.item_word_ad, parent, false);
      return new FooterHolder(v);
    } else {
      View v = inflater.inflate(R.layout.item_word_loading_more, parent, false);
      return new FooterHolder(v);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof WordCardHolder) {
      // Rows after the ad shift back by one, so position 4 binds words[3]; the ad and footer rows
      // bind nothing.
      if (showAd && position > 3) {
        position--;
      }
      WordCardHolder wordCardHolder = (WordCardHolder) holder;
      wordCardHolder.bind(words.get(position), history);
    }
  }

  public void setWordListener(WordClickListener listener) {
    this.listener = listener;
  }

  /**
   * Appends rather than replaces, and the history flag applies to the whole list, including
   * earlier words.
   */
  public void addWords(List<String> newWords, boolean isHistory) {
    if (newWords != null) {
      words.addAll(newWords);
      history = isHistory;
      notifyDataSetChanged();
    }
  }

  public void setLoadingMore(boolean loadingMore) {
    this.loadingMore = loadingMore;
    notifyDataSetChanged();
  }

  /**
   * Empties the list without sending a change notification.
   */
  public void clearWords() {
    words.clear();
  }

  /**
   * An out-of-range index returns an empty string; the index is into words, not adapter positions,
   * so no ad shift is applied here.
   */
  public String getWord(int index) {
    if (index >= 0 && index < words.size()) {
      return words.get(index);
    } else {
      return "";
    }
  }
}
