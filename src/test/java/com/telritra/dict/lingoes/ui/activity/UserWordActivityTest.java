/*
 * Covers the favourites screen backed by UserWordDatabase. setUp saves three words and waits until
 * the RecyclerView shows all three. The tests filter the list and open a definition, swipe a row
 * away with and without undo, clear the list, unstar a word with an apostrophe from its
 * definition, and destroy the screen when unbinding throws. The row helper lays the list out so
 * view holders exist before a row is read.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.models.UserWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserWordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private UserWordDatabase words;
    private UserWordActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        words = UserWordDatabase.getInstance(app);
        // The list shows the latest timestamp first, so row 0 here is banana. Once "ap" filters
        // out banana, apricot comes before apple.
        words.saveFavoriteWord(new UserWord("apple", "2024-01-01 10:00:00"));
        words.saveFavoriteWord(new UserWord("apricot", "2024-01-02 10:00:00"));
        words.saveFavoriteWord(new UserWord("banana", "2024-01-03 10:00:00"));
        activity = Robolectric.buildActivity(UserWordActivity.class).setup().get();
        list = activity.findViewById(R.id.rcv_list_words);
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void filtersAndOpensDefinition() {
        // Opens the search box; the "ap" filter must then leave two rows.
        activity.findViewById(R.id.btn_search_user_word).performClick();
        ((EditText) activity.findViewById(R.id.edt_input_word)).setText("ap");
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("apricot", wordAt(0));

        // Tapping a row pushes the definition as one back-stack entry and puts the word in the
        // action bar title. Going back pops it and restores your_favorite.
        row(0).findViewById(R.id.ll_user_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.tv_action_bar_title);
        assertEquals("apricot", title.getText().toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.your_favorite), title.getText().toString());
    }

    @Test
    public void swipeDeletesWithUndo() {
        // The swipe removes the row from the list at once, and the Snackbar's action restores it.
        // After 5 seconds of looper time, banana must still be stored.
        swipe(row(0));
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(words.isFavoriteWord("banana"));

        // Without undo, after the same 5 seconds banana is gone from the store and the list keeps
        // two rows.
        swipe(row(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(words.isFavoriteWord("banana"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void clearAllEmptiesFavourites() {
        activity.findViewById(R.id.btn_clear_user_word).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_data_warning).getVisibility());
        assertTrue(words.getFavoriteWords("", 0).isEmpty());
    }

    @Test
    public void unstarredWordWithApostropheLeavesTheList() {
        // The apostrophe word gets the newest timestamp, so it lands at row 0 of a newly built
        // activity.
        words.saveFavoriteWord(new UserWord("o'clock", "2024-01-04 10:00:00"));
        activity = Robolectric.buildActivity(UserWordActivity.class).setup().get();
        list = activity.findViewById(R.id.rcv_list_words);
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("o'clock", wordAt(0));

        row(0).findViewById(R.id.ll_user_word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The star button in the definition removes the favourite. Going back must drop the word
        // from the list, leaving three rows.
        activity.findViewById(R.id.btn_add_favorite).performClick();
        assertFalse(words.isFavoriteWord("o'clock"));
        activity.onBackPressed();
        ScreenTests.await(() -> list.getAdapter().getItemCount() == 3);
    }

    private View row(int position) {
        // A RecyclerView creates view holders only during layout. The list is therefore measured
        // and laid out at 480 by 800 before asking for the holder, which would otherwise be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String wordAt(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_word)).getText().toString();
    }

    private static void swipe(View swipeLayout) {
        // Sends down, two moves and up along the row's vertical middle, from x 10 to x 400 at 10
        // ms steps. That is a 390-pixel rightward drag, delivered straight to the row's own
        // dispatchTouchEvent.
        long t = SystemClock.uptimeMillis();
        float y = swipeLayout.getHeight() / 2f;
        float[] xs = {10, 60, 300, 400};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0);
            swipeLayout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void destroyFinishesWhenUnbindingFails() {
        // With unbindService set to throw IllegalArgumentException, destroy must still run through
        // to a destroyed fragment manager.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        UserWordActivity destroyed = Robolectric.buildActivity(UserWordActivity.class).setup().destroy().get();

        assertTrue(destroyed.getSupportFragmentManager().isDestroyed());
    }
}
