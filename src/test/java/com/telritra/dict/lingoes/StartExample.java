/*
 * Runs the app's start path under Robolectric: after resetting singletons it creates
 * SplashActivity, advances the main looper until the splash starts another activity, builds that
 * activity from the same Intent and prints every visible non-empty text in its view tree.
 */
package com.telritra.dict.lingoes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app from its launcher activity and prints the texts the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        Activity splash = Robolectric.buildActivity(com.telritra.dict.lingoes.ui.activity.SplashActivity.class).setup().get();
        Intent next = null;
        // Advances at most 200 steps of 100 ms, 20 seconds of looper time; if no activity is
        // started, next stays null and the print below fails.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Started: " + next.getComponent().getClassName());
        // Passing the Intent keeps any extras the splash put in it.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs tasks the new screen posted, so their texts are in place before printing.
        shadowOf(Looper.getMainLooper()).idle();
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped; buttons and edit fields are TextViews, so
        // their text prints too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
