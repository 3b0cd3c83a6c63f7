/*
 * Checks that fetchVoices merges the server voice list with local state: a locally installed
 * package keeps its state, a new one arrives as not downloaded, and server fields such as name,
 * folder and size fill in the rest. The server list is written as firebase.json in the files
 * directory before the fetch.
 */
package com.telritra.dict.lingoes.data.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;

@RunWith(RobolectricTestRunner.class)
public class VoicePackageRepositoryTest {
    private LingoesApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
    }

    @Test
    public void fetchVoicesStoresServerListAndKeepsLocalState() throws Exception {
        VoicePackageRepository repository = new VoicePackageRepository(app);
        VoicePackageEntity installed = new VoicePackageEntity();
        installed.setId(1);
        installed.setName("old name");
        installed.setState(VoicePackageEntity.STATE_INSTALLED);
        installed.setSelectedOrder(0);
        repository.forceUpdateVoice(Collections.singletonList(installed));
        // Blocks until the seeded row can be read back, so the fetch below merges against it; the
        // 10 second timeout fails the test instead of hanging.
        repository.fetchInstalledVoicePackage().filter(list -> !list.isEmpty()).timeout(10, TimeUnit.SECONDS).blockingFirst();

        String json = "{\"voice_packages\": ["
                + "{\"id\": 1, \"name\": \"US English\", \"language\": \"English\", \"region\": \"US\", \"numOfWord\": 3,"
                + " \"size\": 1000, \"downloadUrl\": \"http://127.0.0.1:8080/enus.zip\", \"folder\": \"enus\"},"
                + "{\"id\": 2, \"name\": \"UK English\", \"language\": \"English\", \"region\": \"GB\", \"numOfWord\": 3,"
                + " \"size\": 2000, \"downloadUrl\": \"http://127.0.0.1:8080/engb.zip\", \"folder\": \"engb\"}]}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "firebase.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }

        Flowable<List<VoicePackageEntity>> voices = repository.fetchVoices();
        // Runs work the repository posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier emissions, such as one still holding only the local row named old name, are
        // skipped until both server entries arrive.
        List<VoicePackageEntity> list = voices.filter(l -> l.size() == 2 && "US English".equals(l.get(0).getName()))
                .timeout(10, TimeUnit.SECONDS).blockingFirst();

        // The emitted order is not assumed, so each package is picked by id.
        VoicePackageEntity us = list.get(0).getId() == 1 ? list.get(0) : list.get(1);
        VoicePackageEntity uk = list.get(0).getId() == 2 ? list.get(0) : list.get(1);
        // State comes from the local row while the folder comes from the server entry.
        assertEquals(VoicePackageEntity.STATE_INSTALLED, us.getState());
        assertEquals("enus", us.getFolder());
        assertEquals(VoicePackageEntity.STATE_NOT_DOWNLOAD, uk.getState());
        assertEquals(2000, uk.getSize());
    }
}
