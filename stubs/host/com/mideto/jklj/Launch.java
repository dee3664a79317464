/*
 * The host's part of a run of the app (a stand-in for the device, not a test): it creates the
 * application under Robolectric, starts the launcher activity by its launcher intent or the screen
 * named in APP_ARGS with string extras, answers the QR scanner as a scan would, follows each screen
 * the app starts, runs the main looper, and prints each screen started or finished and each toast
 * and dialog text shown. Run it through stubs/start.
 * APP_ARGS, one a line: [scan=TEXT | cancel] [media=WIDTHxHEIGHT@URL ...] [SCREEN_CLASS [key=value ...]]
 */
package com.mideto.jklj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Map<Activity, Boolean> screens = new LinkedHashMap<>();
    private String scan;
    private boolean cancel;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (String arg : System.getenv().getOrDefault("APP_ARGS", "").split("\n")) {
            if (arg.startsWith("scan=")) scan = arg.substring(5);
            else if (arg.equals("cancel")) cancel = true;
            else if (arg.startsWith("media=")) {
                String[] size = arg.substring(6, arg.indexOf('@')).split("x");
                String url = arg.substring(arg.indexOf('@') + 1);
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
            } else if (arg.contains("=")) intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (!arg.isEmpty()) intent = new Intent().setClassName(app, arg);
        }
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d9c0a7b3e4d61");
        // The device plays any media: ten seconds long, rendering from its first millisecond.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        start(intent);
        int toasts = 0;
        List<Dialog> dialogs = new ArrayList<>();
        long quietUntil = System.currentTimeMillis() + 3000, end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < Math.min(quietUntil, end)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean news = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; news = true) start(next);
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                news = true;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialogs.contains(dialog)) continue;
                dialogs.add(dialog);
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
                news = true;
            }
            for (Map.Entry<Activity, Boolean> screen : screens.entrySet()) {
                if (screen.getValue() || !screen.getKey().isFinishing()) continue;
                screen.setValue(true);
                System.out.println("finished: " + screen.getKey().getClass().getName());
                news = true;
            }
            if (news) quietUntil = System.currentTimeMillis() + 3000;
            Thread.sleep(50);
        }
    }

    private void start(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        System.out.println("started: " + name + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        // Home is only printed; no launcher screen starts as it would on a device.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) return;
        // No scanner screen is built: the last screen started gets the scan text from APP_ARGS at
        // once, where the library's CaptureActivity reads a code from the camera, and with neither
        // scan nor cancel given no result ever comes back.
        if (name.equals("com.journeyapps.barcodescanner.CaptureActivity")) {
            Activity asking = new ArrayList<>(screens.keySet()).get(screens.size() - 1);
            if (scan != null) shadowOf(asking).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, scan));
            else if (cancel) shadowOf(asking).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        screens.put(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get(), false);
    }

    private static String texts(View view) {
        if (view instanceof TextView) return " " + ((TextView) view).getText();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
