/*
 * Checks that starting the splash screen moves voice packages out of the installed_voice_package
 * preference into VoicePackageRepository and then removes that preference. The preference holds
 * the packages as a JSON array. The test seeds two packages, launches the splash and waits on the
 * repository's stream until both rows are there.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashVoiceSyncTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void startMovesVoicePackagesFromOldPrefsIntoRoom() {
        LingoesApplication app = LingoesApplication.getInstance();
        SharedPreferences prefs = app.getSharedPreferences("tl_app", Context.MODE_PRIVATE);
        // Package 3 comes first in the array and package 7 second, and the test expects selected
        // orders 0 and 1 to follow that position.
        prefs.edit().putString("installed_voice_package", "["
                + "{\"id\": 3, \"name\": \"UK English\", \"language\": \"English\", \"region\": \"GB\", \"numOfWord\": 5,"
                + " \"size\": 2000, \"folder\": \"engb\", \"downloadUrl\": \"http://127.0.0.1:1/engb.zip\"},"
                + "{\"id\": 7, \"name\": \"US English\", \"language\": \"English\", \"region\": \"US\", \"numOfWord\": 4,"
                + " \"size\": 1000, \"folder\": \"enus\", \"downloadUrl\": \"http://127.0.0.1:1/enus.zip\"}]").commit();

        Robolectric.buildActivity(SplashActivity.class).setup();

        // The stream can emit before the move is complete, so it is filtered to the first list of
        // two and fails after 10 seconds.
        List<VoicePackageEntity> voices = new VoicePackageRepository(app).fetchInstalledVoicePackage()
                .filter(list -> list.size() == 2).timeout(10, TimeUnit.SECONDS).blockingFirst();
        // Rows are matched by id, so the test does not depend on the order the repository returns.
        VoicePackageEntity uk = voices.get(0).getId() == 3 ? voices.get(0) : voices.get(1);
        VoicePackageEntity us = voices.get(0).getId() == 7 ? voices.get(0) : voices.get(1);
        assertEquals("engb", uk.getFolder());
        assertEquals(0, uk.getSelectedOrder());
        assertEquals(VoicePackageEntity.STATE_INSTALLED, us.getState());
        assertEquals(1, us.getSelectedOrder());
        assertEquals(2000, uk.getSize());
        assertFalse(prefs.contains("installed_voice_package"));
    }
}
