/*
 * Tests driving DownloadDictionaryService from LingoesDictDetailActivity's download button and
 * checking what the screen shows. A failed download must report the network error and keep the
 * download icon. A successful one is reached by browsing the catalogue list; it must show
 * progress, then the removal icon and a success dialog, and a second press with confirmation
 * deletes the dictionary again. Clicking only records the service start, so each test builds the
 * service itself from the recorded intent.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;
import com.telritra.dict.lingoes.ui.activity.DownloadDictActivity;
import com.telritra.dict.lingoes.ui.activity.LingoesDictDetailActivity;
import com.telritra.dict.lingoes.utils.extract.DictionaryUnpackerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Download and delete from the dictionary's detail screen (lives here for Jobs). */
@RunWith(RobolectricTestRunner.class)
public class LingoesDictDetailActivityTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        new DatabaseCopyTask(app, "lingoes.db", false).execute().get();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void failedDownloadKeepsTheDownloadIcon() throws Exception {
        // A 404 with a null body is allowed because Jobs only writes a body for status 200.
        server = Jobs.serve(404, 0, null);
        // The declared size of 100 never matters here since the download fails before any size
        // check.
        DownloadDictionaryServiceTest.addCatalogueRow(app, "D1", "Fruits", 100, Jobs.url(server, "/fruits.ld2"));
        LingoesDictDetailActivity detail = Robolectric.buildActivity(LingoesDictDetailActivity.class,
                new Intent(app, LingoesDictDetailActivity.class).putExtra("lingoes_dict_id", "D1")).setup().get();
        ImageButton button = detail.findViewById(R.id.btn_download_dict);

        button.performClick();
        // The click only queues the service intent in Robolectric, so the service is created and
        // started by hand from it.
        Robolectric.buildService(DownloadDictionaryService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 1);
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.error_network),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the button still shows the download drawable rather than a remove or
        // progress state.
        assertEquals(R.drawable.ic_download_white, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void detailScreenDownloadsShowsProgressThenInstalledAndDeletes() throws Exception {
        byte[] data = DictionaryUnpackerTest.ld2(new String[]{"apple", "banana"}, new String[]{"a fruit", "yellow"}, new int[2][0]);
        server = Jobs.serve(data);
        DownloadDictionaryServiceTest.addCatalogueRow(app, "D1", "Fruits", data.length, Jobs.url(server, "/fruits.ld2"));

        DownloadDictActivity browse = Robolectric.buildActivity(DownloadDictActivity.class).setup().get();
        ListView list = browse.findViewById(R.id.lv_lingoes_dict);
        // Waits for the catalogue list to load its single row before clicking it.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The detail screen is built from the intent the list click started, so the dictionary id
        // comes from the browse screen, not from the test.
        LingoesDictDetailActivity detail = Robolectric.buildActivity(LingoesDictDetailActivity.class,
                shadowOf(browse).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton button = detail.findViewById(R.id.btn_download_dict);
        ProgressBar progress = detail.findViewById(R.id.pb_download);

        button.performClick();
        Intent start = shadowOf(detail).getNextStartedService();
        assertEquals(DownloadDictionaryService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadDictionaryService.class, start).create().startCommand(0, 1);
        // Waits up to 1000 rounds of 20 ms, about 20 seconds, for the completion broadcast without
        // idling the main looper.
        for (int i = 0; i < 1000 && shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(b -> "com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(b.getAction())); i++) {
            Thread.sleep(20); // the main looper stays paused, so the screen gets the broadcasts in order below
        }

        // Runs queued main-looper tasks one at a time, at most 100, stopping as soon as the
        // progress bar turns visible, so the mid-download state can be asserted before later
        // broadcasts hide it.
        for (int i = 0; i < 100 && progress.getVisibility() != View.VISIBLE; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.getProgress() > 0);
        // Draining the rest of the queue delivers the completion, after which the bar is hidden
        // and the button switches to the remove icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(R.drawable.ic_remove_dictionary, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.msg_add_dict_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("D1", LingoesDatabase.getInstance(app).loadItems().get(0).getDictionaryID());

        // With the dictionary installed, the same button now asks for deletion; the positive
        // button confirms it.
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> R.drawable.ic_download_white == shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(LingoesDatabase.getInstance(app).loadItems().isEmpty());
    }
}
