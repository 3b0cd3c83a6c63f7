/*
 * Static helpers with no shared state: showing and hiding the soft keyboard, building
 * MaterialShowcaseView highlights, creating notification channels, opening URL connections and
 * formatting byte sizes. The channel helper and the overlay check both depend on the Android O API
 * level. DownloadFileService calls the channel helper before each progress notification, and
 * QuickTranslateContentService picks its window type from supportsOverlay.
 */
package com.telritra.dict.lingoes.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telritra.dict.lingoes.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class Analytics {

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to a new view when nothing has focus.
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : new View(activity));
    }

    /**
     * A null activity is ignored.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null) {
            hideKeyboardFrom(activity, view);
        }
    }

    public static MaterialShowcaseView buildShowcase(Activity activity, View target, int textRes) {
        return createShowcase(activity, target, textRes, 0);
    }

    public static MaterialShowcaseView buildShowcaseWithOption(Activity activity, View target, int textRes, int option) {
        return createShowcase(activity, target, textRes, option);
    }

    public static MaterialShowcaseView createShowcase(Activity activity, View target, int textRes) {
        return createShowcase(activity, target, textRes, 0);
    }

    /** option 1 highlights the target with a rectangle instead of a circle. */
    public static MaterialShowcaseView createShowcase(Activity activity, View target, int textRes, int option) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentText(textRes)
                .setDismissText(R.string.ok);
        // Any option other than 1 keeps the builder's default shape.
        if (option == 1) {
            builder.withRectangleShape();
        }
        return builder.build();
    }

    public static void createNotificationChannel(Context context, String channelId, String description, boolean alert) {
        // One flag drives both vibration and sound.
        createNotificationChannel(context, channelId, description, alert, alert);
    }

    public static void createNotificationChannel(Context context, String channelId, String description, boolean vibrate, boolean sound) {
        // Notification channels exist only from Android O, so on earlier versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The id also serves as the visible channel name; a silent channel gets low importance and
        // one with sound gets default importance.
        NotificationChannel channel = new NotificationChannel(channelId, channelId,
                sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        channel.enableVibration(vibrate);
        if (!sound) {
            channel.setSound(null, null);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    public static boolean supportsOverlay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Opens and connects to the url; null when the url is empty or cannot be reached. */
    public static URLConnection openConnection(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        try {
            URLConnection connection = new URL(url.trim()).openConnection();
            // Connecting times out after 15 seconds and reading after 30.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Connecting here makes failures surface inside this try, where they become null.
            connection.connect();
            // HTTP status codes of 400 and above count as unreachable; connections that are not
            // HTTP skip this check.
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                return null;
            }
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatSize(long size) {
        // Below 1024 the raw count is shown, e.g. 512 B.
        if (size < 1024) {
            return size + " B";
        }
        // The unit is the whole part of the base-1024 logarithm: 1536 gives 1 (1.5 KB) and
        // 5,000,000 gives 2 (4.8 MB); anything from 1024^4 up is capped at gigabytes.
        int unit = (int) (Math.log(size) / Math.log(1024));
        if (unit > 3) {
            unit = 3;
        }
        // Here size is at least 1024, so unit is at least 1 and charAt(unit - 1) picks K, M or G;
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, unit), "KMG".charAt(unit - 1));
    }
}
