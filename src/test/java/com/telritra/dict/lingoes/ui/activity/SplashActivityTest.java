/*
 * Launches the splash screen and checks three things: the catalogue database file exists,
 * MainDictionaryActivity is started and the splash finishes itself. The main screen built from
 * that intent must then show the home fragment. awaitNextStartedActivity does the waiting,
 * advancing the main looper until the splash has started another activity.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.features.maindict.home.MainHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Runs the main looper until the activity has started another one. */
    public static Intent awaitNextStartedActivity(android.app.Activity activity) throws InterruptedException {
        // Runs up to 200 rounds, each advancing the main looper by 100 ms and sleeping 10 ms of
        // real time for worker threads, about 20 seconds of looper time in all. It returns null if
        // nothing was started, which the caller's assertNotNull reports.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void startCopiesCatalogueAndOpensMainScreenWithHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitNextStartedActivity(splash);

        assertNotNull(next);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("lingoes.db").exists());
        assertEquals(MainDictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class, next).setup().get();
        // Idling lets the fragment transaction commit before fl_main is checked for
        // MainHomeFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof MainHomeFragment);
    }
}
