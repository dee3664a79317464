/*
 * Robolectric tests of the door flow. MainActivity's scan result picks the door or failure screen,
 * and OpenDoorActivity posts the scanned code and device id and toasts the outcome. The failure
 * and loading screens are checked too. Door requests reach a RecordingServer through Java proxy
 * system properties, so the test sees the exact request line.
 */
package com.mideto.jklj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.mideto.appclient.FailureActivity;
import com.mideto.appclient.LoadingActivity;
import com.mideto.appclient.MainActivity;
import com.mideto.appclient.OpenDoorActivity;

import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    @After
    public void restoreProxies() {
        // Tests aim the proxy settings at their own servers; resetting http.proxyPort to 8085 and
        // clearing the https ones keeps later tests from being routed to a server that is already
        // closed.
        System.setProperty("http.proxyPort", "8085");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Answers the scanner request MainActivity started at creation with the given result code and
     * text, checks that MainActivity finished, and returns the screen it started next; a null text
     * leaves the scan contents null.
     */
    private static Intent scan(MainActivity main, int resultCode, String text) {
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(main).receiveResult(asked, resultCode, new Intent().putExtra(Intents.Scan.RESULT, text));
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scannedTextOpensTheDoorScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = scan(main, Activity.RESULT_OK, "https://app.example/door/A1001");
        assertEquals(OpenDoorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app.example/door/A1001", next.getStringExtra("URL"));
    }

    @Test
    public void cancelledOrEmptyScanShowsTheFailureScreen() {
        Intent next = scan(Robolectric.buildActivity(MainActivity.class).setup().get(), Activity.RESULT_CANCELED, null);
        assertEquals(FailureActivity.class.getName(), next.getComponent().getClassName());
        next = scan(Robolectric.buildActivity(MainActivity.class).setup().get(), Activity.RESULT_OK, "");
        assertEquals(FailureActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds OpenDoorActivity for the code "code-7" with device id "dev-1" and http.proxyPort
     * aimed at the server. With debug set, the "isdebug" extra sends the request as plain HTTP;
     * without it the request goes out as HTTPS, as the last door test shows.
     */
    private OpenDoorActivity openDoor(RecordingServer server, boolean debug) {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenDoorActivity.class).putExtra("URL", "code-7");
        if (debug) intent.putExtra("isdebug", true);
        return Robolectric.buildActivity(OpenDoorActivity.class, intent).setup().get();
    }

    @Test
    public void openDoorPostsTheCodeAndToastsSuccess() throws Exception {
        try (RecordingServer server = new RecordingServer(body -> "{\"code\":\"200\",\"msg\":\"opened\"}")) {
            OpenDoorActivity door = openDoor(server, true);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The progress dialog is up while the request is in flight and must be dismissed once
            // the answer has been handled.
            assertTrue(shows(dialog, "正在开锁中..."));
            RecordingServer.await(door::isFinishing);
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            String request = server.requests.get(0);
            // A request line holding the full URL is the form a proxy receives, which shows the
            // debug path posts over plain HTTP to the OrCodeOpenDoor endpoint.
            assertTrue(request, request.startsWith("POST http://203.0.113.10:8085/BB_ClientServices/OrCodeOpenDoor HTTP/1.1"));
            assertTrue(request, request.contains("\"URL\":\"code-7\"") && request.contains("\"MemberDeviceId\":\"dev-1\""));
        }
    }

    @Test
    public void anyOtherCodeToastsTheServersReason() throws Exception {
        try (RecordingServer server = new RecordingServer(body -> "{\"code\":\"201\",\"msg\":\"no such door\"}")) {
            OpenDoorActivity door = openDoor(server, true);
            RecordingServer.await(door::isFinishing);
            // Any code other than "200" gives the failure toast followed by the server's msg.
            assertEquals("操作失败，原因：no such door", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedRequestOrAnUnreadableAnswerToastsFailureAndCloses() throws Exception {
        // A server closed before use refuses the connection; the null entry in the loop below
        // selects it.
        RecordingServer closed = new RecordingServer(body -> "");
        closed.close();
        // Three failures: no connection, a body that is not JSON, and code "200" without msg,
        // which also ends in the failure toast.
        for (String answer : new String[]{null, "<html>502</html>", "{\"code\":\"200\"}"}) {
            try (RecordingServer server = answer == null ? closed : new RecordingServer(body -> answer)) {
                OpenDoorActivity door = openDoor(server, true);
                Dialog dialog = ShadowDialog.getLatestDialog();
                RecordingServer.await(door::isFinishing);
                assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("操作失败，原因："));
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void withoutTheDebugFlagTheReleaseServerIsAsked() throws Exception {
        try (RecordingServer server = new RecordingServer(body -> "")) {
            // Only the https proxy points at the server, and the server records CONNECT lines
            // without answering, so the request fails but its target is still recorded.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            openDoor(server, false);
            RecordingServer.await(() -> !server.requests.isEmpty());
            // Without the debug extra the app opens a TLS tunnel to the release host on port 443.
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("CONNECT app.example:443 "));
        }
    }

    @Test
    public void failureScreenScansAgainOrLeavesTheApp() {
        FailureActivity failure = Robolectric.buildActivity(FailureActivity.class).setup().get();
        failure.findViewById(R.id.resetsaomiao_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(failure).getNextStartedActivity().getComponent().getClassName());

        SecurityManager kept = System.getSecurityManager();
        // checkExit throws instead of letting System.exit end the JVM; checkPermission allows
        // everything else so the rest of the test keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            failure.findViewById(R.id.back_btn).performClick();
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(kept);
        }
        // Because exit threw, the home screen intent checked here must have been started before
        // System.exit was called.
        assertTrue(shadowOf(failure).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loadingScreenKeepsItsDialogUp() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog, "正在加载中..."));
    }

    private static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case,
        // anywhere in the dialog's view tree.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
