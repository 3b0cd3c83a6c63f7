/*
 * Tests for the word-reminder notification and for HtmlListTagHandler's list numbering. The first
 * installs a dictionary, saves "apple" as a recent word, and fires WordReminderReceiver directly.
 * It then follows the notification's content intent into MainDictionaryActivity, where the
 * definition must be shown, and checks where the notification's first action leads. The second
 * feeds handler open and close calls for an ordered list directly, with no HTML parsing.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.UserWord;
import com.telritra.dict.lingoes.ui.activity.SettingActivity;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.XMLReader;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void notificationOpensWordDefinitionAndItsActionOpensSettings() throws Exception {
        LingoesApplication app = LingoesApplication.getInstance();
        // Reuses the helper that stores a dictionary like an unpacked download, so the reminder
        // has a definition to show.
        SpeechJobsTest.installDictionary(app, "en", "apple", "a round fruit");
        UserWordDatabase.getInstance(app).saveRecentWord(new UserWord("apple", "2024-01-01"));
        // The receiver is invoked directly with the reminder action rather than through a
        // scheduled broadcast.
        new WordReminderReceiver().onReceive(app, new Intent("com.telritra.lingoes.ACTION_WORD_REMINDER"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);

        // Sending the pending intent makes Robolectric record the activity start, which the next
        // line reads back.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDictionaryActivity.class.getName(), open.getComponent().getClassName());
        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The definition appears as a WordDefinitionFragment placed in the main content container.
        WordDefinitionFragment fragment = (WordDefinitionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        ViewPager pager = fragment.getView().findViewById(R.id.pager_word_definition);
        Jobs.waitFor(() -> pager.getAdapter() != null);
        assertEquals("a round fruit", fragment.getCurrentDefinition().getDefinition());
        assertEquals("apple", ((EditText) main.findViewById(R.id.edt_input_word)).getText().toString());

        // Not sent: a free-version SettingActivity never lets the test's looper go idle.
        Intent settings = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void everyItemOfAListInTheDefinitionGetsItsNumber() throws Exception {
        // A real XMLReader is created only because handleTag takes one; the test never parses XML
        // with it.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        HtmlListTagHandler handler = new HtmlListTagHandler();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Tags are fed in document order: open ol, then each li is opened, given its text, and
        // closed, then ol closes.
        handler.handleTag(true, "ol", text, reader);
        for (String item : new String[]{"red", "green"}) {
            handler.handleTag(true, "li", text, reader);
            text.append(item);
            handler.handleTag(false, "li", text, reader);
        }
        handler.handleTag(false, "ol", text, reader);

        // Two items give "\n\t1. red\n\t2. green": each item starts on a new line, indented by a
        // tab and numbered from 1.
        assertEquals("\n\t1. red\n\t2. green", text.toString());
    }
}
