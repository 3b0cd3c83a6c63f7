/*
 * Backs a swipeable RecyclerView of user words held in an in-memory list. Each row's holder
 * remembers the word it was last bound to and reports SELECT, PRONOUNCE or DELETE to a single
 * WordActionListener. The word's current index is found by a linear search at event time. Opening
 * a row's swipe layout is what reports DELETE; the adapter itself removes nothing until removeWord
 * or removeWordAt is called.
 */
package com.telritra.dict.lingoes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telritra.dict.lingoes.R;

import java.util.ArrayList;
import java.util.List;

public class UserWordAdapter extends RecyclerSwipeAdapter {

  public enum WordAction {
    SELECT,
    PRONOUNCE,
    DELETE
  }

  public interface WordActionListener {
    void onWordAction(WordAction action, String word, int position);
  }

  private WordActionListener listener;

  private List<String> words;

  public UserWordAdapter(WordActionListener listener) {
    this.listener = listener;
    this.words = new ArrayList<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createWordViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((WordViewHolder) holder, position);
  }

  public void bindViewHolder(WordViewHolder holder, int position) {
    holder.bind(getWord(position));
  }

  /**
   * Removes the first equal word; an absent word gives -1, which removeWordAt ignores.
   */
  public void removeWord(String removedWord) {
    removeWordAt(indexOfWord(removedWord));
  }

  public void insertWordAt(String newWord, int index) {
    // An index past the end is clamped so the word is appended; for example, index 9 on 3 words
    // inserts at 3.
    if (index >= getItemCount()) {
      index = getItemCount();
    }
    words.add(index, newWord);
    notifyItemInserted(index);
  }

  /**
   * Skips words already present, and also duplicates within the batch, since each is checked
   * against the growing list; it sends no change notification.
   */
  public void addWords(List<String> newWords) {
    if (newWords != null) {
      for (String word : newWords) {
        if (!words.contains(word)) {
          words.add(word);
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return words.size();
  }

  public WordViewHolder createWordViewHolder(ViewGroup parent, int viewType) {
    View userWordView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_word, parent, false);
    return new WordViewHolder(userWordView);
  }

  public class WordViewHolder extends RecyclerView.ViewHolder {

    SwipeLayout swipeLayout;
    LinearLayout wordLayout;
    TextView wordView;
    ImageButton pronounceButton;
    String word;

    public WordViewHolder(View itemView) {
      super(itemView);
      swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
      swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
      swipeLayout.addDrag(SwipeLayout.DragEdge.Left, itemView.findViewById(R.id.tv_swipe_delete));
      swipeLayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.fake_view));
      swipeLayout.addSwipeListener(new SimpleSwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
          // The index is looked up when the swipe opens rather than taken from the holder, so it
          // reflects earlier removals; a word no longer in the list reports nothing.
          int index = indexOfWord(word);
          if (index > -1 && listener != null) {
            listener.onWordAction(WordAction.DELETE, word, index);
          }
        }
      });
      wordView = (TextView) itemView.findViewById(R.id.tv_word);
      wordLayout = (LinearLayout) itemView.findViewById(R.id.ll_user_word);
      wordLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // SELECT and PRONOUNCE pass the shown text and may pass -1 if the bound word has since
            // left the list.
            listener.onWordAction(WordAction.SELECT, wordView.getText().toString(), indexOfWord(word));
          }
        }
      });
      pronounceButton = (ImageButton) itemView.findViewById(R.id.btn_pronounce);
      pronounceButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onWordAction(WordAction.PRONOUNCE, wordView.getText().toString(), indexOfWord(word));
          }
        }
      });

    }

    public void bind(String word) {
      wordView.setText(word);
      this.word = word;

    }
  }

  /**
   * Linear search using equals, where the first match wins; word must be non-null, since equals is
   * called on it.
   */
  private int indexOfWord(String word) {
    for (int i = 0; i < words.size(); i++) {
      if (word.equals(words.get(i))) {
        return i;
      }
    }
    return -1;
  }

  public void clearWords() {
    words.clear();
    notifyDataSetChanged();
  }

  /**
   * Out-of-range indexes, including -1 from indexOfWord, are ignored.
   */
  public void removeWordAt(int index) {
    if (index >= 0 && index < getItemCount()) {
      words.remove(index);
      notifyItemRemoved(index);
    }
  }

  private String getWord(int position) {
    return words.get(position);
  }
}
