/*
 * Tests for installing, extracting and uninstalling voice packages and for the package list
 * screen, mostly run end to end with a local HTTP server. publishPackage writes the catalogue as
 * firebase.json in the files directory, Jobs.serve hosts the zip bytes, and services started by
 * the UI are taken from the shadow application and run by hand with Robolectric. Package state is
 * read from the repository on a separate thread and polled through Jobs.waitFor; the tests treat 0
 * as not installed, 2 as downloading, 3 as progress updates and 4 as installed. tearDown resets
 * the RxJava scheduler hooks and stops the server so that nothing one test sets up carries over
 * into the next.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sun.net.httpserver.HttpServer;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity;
import com.telritra.dict.lingoes.features.voices.VoicePackageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class VoicePackageServicesTest {
    private LingoesApplication app;
    /**
     * Only the tests that serve files set this; it stays null otherwise, which is why tearDown
     * checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        if (server != null) server.stop(0);
    }

    /**
     * Builds an in-memory zip in which every entry holds three bytes; entry names carry the
     * package folder prefix, as in "enus/a/apple.mp3".
     */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void publishPackage(String url, long size) throws Exception {
        // A one-package catalogue with id 1 and folder "enus"; size is passed in so the cancel
        // test can declare the 20000 bytes its server announces.
        String json = "{\"voice_packages\": [{\"id\": 1, \"name\": \"US English\", \"language\": \"English\","
                + " \"region\": \"US\", \"numOfWord\": 2, \"size\": " + size + ", \"downloadUrl\": \"" + url + "\","
                + " \"folder\": \"enus\"}]}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "firebase.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the state of package 1 on a new thread and blocks on the FutureTask; if the query
     * throws, get() rethrows it wrapped, which is why some polls catch exceptions while the row is
     * not yet stored.
     */
    private int state() throws Exception {
        VoicePackageRepository repository = new VoicePackageRepository(app);
        FutureTask<Integer> query = new FutureTask<>(() -> repository.fetchVoicePackageEntity(1).getState());
        new Thread(query).start();
        return query.get();
    }

    /**
     * Pops started-service intents until one targets the given class; intents for other services
     * are consumed on the way and cannot be seen again.
     */
    private Intent nextStarted(Class<?> service) throws Exception {
        Intent[] found = new Intent[1];
        Jobs.waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            while (intent != null && !intent.getComponent().getClassName().equals(service.getName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    private void clickRowWhenStatus(RecyclerView list, int status) throws Exception {
        String text = app.getString(status);
        Jobs.waitFor(() -> {
            // No frame pass runs in the test, so every poll forces measure and layout; without
            // them the RecyclerView would create no child rows.
            list.measure(1000, 1000);
            list.layout(0, 0, 1000, 1000);
            // Waits until exactly one row shows the expected status text, so the click below lands
            // on a row in that state.
            return list.getChildCount() == 1 && text.contentEquals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.tv_voice_install_progress)).getText());
        });
        list.getChildAt(0).findViewById(R.id.btn_install_or_delete_voice).performClick();
    }

    @Test
    public void listDownloadUnzipAndUninstall() throws Exception {
        // Two entries in two letter folders, so the extraction has to create more than one
        // subdirectory.
        server = Jobs.serve(zip("enus/a/apple.mp3", "enus/b/book.mp3"));
        publishPackage(Jobs.url(server, "/enus.zip"), 300);
        VoicePackageManagementActivity activity = Robolectric.buildActivity(VoicePackageManagementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcv_voice_packages);

        // Clicking the row while it is not installed is expected to start DownloadFileService.
        clickRowWhenStatus(list, R.string.data_status_not_installed);
        // The captured intent is run with flags 0 and startId 1; a finished download is expected
        // to start UnzipVoicePackageService, which is captured and run the same way.
        Robolectric.buildService(DownloadFileService.class, nextStarted(DownloadFileService.class)).create().startCommand(0, 1);
        Robolectric.buildService(UnzipVoicePackageService.class, nextStarted(UnzipVoicePackageService.class)).create().startCommand(0, 1);
        Jobs.waitFor(() -> state() == 4);
        File folder = new File(app.getFilesDir(), "VoiceData/enus");
        assertTrue(new File(folder, "a/apple.mp3").isFile());

        // Clicking an installed row opens a confirmation dialog, and its positive button is
        // expected to start the uninstall service.
        clickRowWhenStatus(list, R.string.data_status_installed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robolectric.buildService(UninstallVoicePackageService.class, nextStarted(UninstallVoicePackageService.class)).create().startCommand(0, 1);
        // Uninstall is complete only when the state is back to 0 and the whole package folder has
        // been deleted.
        Jobs.waitFor(() -> state() == 0 && !folder.exists());
    }

    /**
     * Writes a known row directly and waits until the read-back state matches, so each test starts
     * from a stored state without going through the catalogue.
     */
    private VoicePackageRepository storedRow(int numOfWord, int state) throws Exception {
        VoicePackageRepository repository = new VoicePackageRepository(app);
        VoicePackageEntity voice = new VoicePackageEntity();
        voice.setId(1);
        voice.setName("US English");
        voice.setFolder("enus");
        voice.setNumOfWord(numOfWord);
        voice.setState(state);
        repository.forceUpdateVoice(Collections.singletonList(voice));
        Jobs.waitFor(() -> { try { return state() == state; } catch (Exception e) { return false; } });
        return repository;
    }

    @Test
    public void stateWritesLandInTheOrderSent() throws Exception {
        VoicePackageRepository repository = storedRow(2, 0);
        List<Runnable> queued = Collections.synchronizedList(new ArrayList<>());
        // Schedulers.from with queued::add only collects the tasks; nothing runs until the list is
        // reversed below.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(queued::add)); // an io pool that runs the last task first
        for (int progress = 0; progress < 100; progress++) {
            // One hundred state-3 writes with progress 0 to 99, then a final state-4 write; run in
            // reverse, the state-4 write executes first, so the row ends at 4 only if the
            // repository keeps the order in which writes were sent.
            repository.updateStateAndProgress(1, 3, progress);
        }
        repository.updateStateAndProgress(1, 4, 0);
        List<Runnable> tasks = new ArrayList<>(queued);
        Collections.reverse(tasks);
        // The collected writes run on one separate thread, in reverse order of submission.
        Thread pool = new Thread(() -> tasks.forEach(Runnable::run));
        pool.start();
        pool.join();
        Jobs.waitFor(() -> state() == 4);
    }

    @Test
    public void uninstallOfPackageWithoutWordCountRunsToTheEnd() throws Exception {
        // Word count 0 with state 4 is the edge case: an installed package that reports no words
        // must still be uninstalled completely.
        storedRow(0, 4);
        File folder = new File(app.getFilesDir(), "VoiceData/enus");
        // mkdirs and createNewFile both return true only when neither existed before, so this also
        // proves the folder started out empty.
        assertTrue(new File(folder, "a").mkdirs() && new File(folder, "a/apple.mp3").createNewFile());
        Robolectric.buildService(UninstallVoicePackageService.class,
                UninstallVoicePackageService.Companion.createUninstallIntent(app, 1)).create().startCommand(0, 1);
        Jobs.waitFor(() -> state() == 0 && !folder.exists());
    }

    @Test
    public void cancelStopsDownloadAndResetsState() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The response declares 20000 bytes but sends only 10000 and then blocks on the latch,
        // which keeps the download in progress until the cancel has been sent.
        server = Jobs.serve(200, 20000, (exchange, out) -> {
            out.write(new byte[10000]);
            out.flush();
            release.await();
            out.write(new byte[10000]);
        });
        publishPackage(Jobs.url(server, "/enus.zip"), 20000);
        Robolectric.buildActivity(VoicePackageManagementActivity.class).setup();
        // Starting the activity loads the catalogue into the repository; until the row exists the
        // query fails, and those failures are treated as not ready.
        Jobs.waitFor(() -> { try { return state() == 0; } catch (Exception e) { return false; } });

        DownloadFileService service = Robolectric.buildService(DownloadFileService.class,
                DownloadFileService.Companion.createDownloadIntent(app, 1)).create().startCommand(0, 1).get();
        Jobs.waitFor(() -> state() == 2);
        // The cancel reaches the same service instance as a second start command with startId 2;
        // the server is released only afterwards, so the download cannot finish before the cancel
        // arrives.
        service.onStartCommand(DownloadFileService.Companion.createCancelIntent(app, 1), 0, 2);
        release.countDown();

        // The partial zip must be gone from the cache, and no extraction may have been started for
        // it.
        Jobs.waitFor(() -> state() == 0 && !new File(app.getCacheDir(), "enus.zip").exists());
        assertEquals(null, shadowOfStartedUnzip());
    }

    @Test
    public void missingZipDoesNotStopLaterExtractions() throws Exception {
        // No zip is in the cache yet, so the first request finds nothing and the service stops
        // itself with startId 1.
        storedRow(2, 0);
        UnzipVoicePackageService service = Robolectric.buildService(UnzipVoicePackageService.class,
                UnzipVoicePackageService.Companion.newIntent(app, 1)).create().startCommand(0, 1).get();
        Jobs.waitFor(() -> shadowOf(service).getStopSelfId() == 1);
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "enus.zip"))) {
            out.write(zip("enus/a/apple.mp3"));
        }

        // The same instance receives a second request after the zip exists, and it must still
        // extract it.
        service.onStartCommand(UnzipVoicePackageService.Companion.newIntent(app, 1), 0, 2);

        Jobs.waitFor(() -> state() == 4);
        assertTrue(new File(app.getFilesDir(), "VoiceData/enus/a/apple.mp3").isFile());
    }

    @Test
    public void cancellingAnotherPackageKeepsTheCurrentOneCancelled() throws Exception {
        storedRow(2, 0);
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "enus.zip"))) {
            out.write(zip("enus/a/apple.mp3", "enus/b/book.mp3", "enus/c/cat.mp3"));
        }
        CountDownLatch firstFile = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        ExecutorService writes = Executors.newSingleThreadExecutor();
        int[] workerWrites = {0};
        // Every write is forwarded to one single-thread executor, so writes still run in
        // submission order while the worker is held.
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.from(task -> {
            // the worker's second write is the progress after its first file: hold it there
            if (Thread.currentThread().getName().contains("UnzipVoicePackageService") && ++workerWrites[0] == 2) {
                firstFile.countDown();
                try { cancelled.await(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            }
            writes.execute(task);
        }));
        UnzipVoicePackageService service = Robolectric.buildService(UnzipVoicePackageService.class,
                UnzipVoicePackageService.Companion.newIntent(app, 1)).create().startCommand(0, 1).get();
        // Blocks until the worker has reached its hold point after the first file.
        firstFile.await();

        // Cancels package 1, which is being extracted, and then package 2, which is not; the
        // second cancel must not clear the first.
        service.onStartCommand(UnzipVoicePackageService.Companion.createCancelIntent(app, 1), 0, 2);
        service.onStartCommand(UnzipVoicePackageService.Companion.createCancelIntent(app, 2), 0, 3);
        cancelled.countDown();

        // Cancelling mid-extraction is expected to start the uninstall service to remove the
        // partly extracted files, and the state then returns to 0.
        assertEquals(UninstallVoicePackageService.class.getName(), nextStarted(UninstallVoicePackageService.class).getComponent().getClassName());
        Jobs.waitFor(() -> state() == 0);
        writes.shutdown();
    }

    /**
     * Drains every queued started-service intent and returns the first one for the unzip service,
     * or null; the queue is empty afterwards.
     */
    private Intent shadowOfStartedUnzip() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(UnzipVoicePackageService.class.getName())) return intent;
        }
        return null;
    }

    @Test
    public void failedDownloadResetsState() throws Exception {
        // The server answers 404 with no body, so the download fails immediately.
        server = Jobs.serve(404, 0, null);
        publishPackage(Jobs.url(server, "/missing.zip"), 300);
        Robolectric.buildActivity(VoicePackageManagementActivity.class).setup();
        Jobs.waitFor(() -> { try { return state() == 0; } catch (Exception e) { return false; } });

        DownloadFileService service = Robolectric.buildService(DownloadFileService.class,
                DownloadFileService.Companion.createDownloadIntent(app, 1)).create().startCommand(0, 1).get();

        // After the failure the service stops itself with startId 1, the state returns to 0, and
        // no partial zip is left in the cache.
        Jobs.waitFor(() -> shadowOf(service).getStopSelfId() == 1);
        Jobs.waitFor(() -> state() == 0);
        assertFalse(new File(app.getCacheDir(), "enus.zip").exists());
    }

    @Test
    public void rowButtonActsOnItsOwnPackageAfterAnInsertAbove() {
        List<VoicePackageEntity> clicked = new ArrayList<>();
        // Records each entity the row button reports; it returns Unit.INSTANCE because the adapter
        // takes a Kotlin function.
        VoicePackageAdapter adapter = new VoicePackageAdapter(voice -> { clicked.add(voice); return Unit.INSTANCE; });
        RecyclerView list = new RecyclerView(new ContextThemeWrapper(app, R.style.AppTheme));
        list.setLayoutManager(new LinearLayoutManager(app));
        // With the item animator turned off, the next layout binds rows at their new positions at
        // once.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        VoicePackageEntity us = new VoicePackageEntity();
        us.setId(1);
        VoicePackageEntity uk = new VoicePackageEntity();
        uk.setId(2);
        adapter.updateData(Collections.singletonList(us));
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);

        // Inserting uk above us moves us to position 1; clicking that row must report id 1 and not
        // the entity now at the row's first bound position.
        adapter.updateData(Arrays.asList(uk, us));
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_install_or_delete_voice).performClick();

        assertEquals(1, clicked.get(0).getId());
    }
}
