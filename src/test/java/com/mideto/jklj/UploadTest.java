/*
 * Robolectric tests of qiNiupload against a stub storage server process started once for the
 * class. keys() writes the access key, secret and bucket into the AppServerConfigs store that
 * getToken() builds its token from, and upload() sends a file under a key, returns its media url
 * and later broadcasts the outcome locally. listen() records each broadcast of the two callback
 * actions as "action value", so tests wait on that list and compare it whole. A last test checks
 * that the app's FileProvider hands out and reads back files from the files directory.
 */
package com.mideto.jklj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mideto.jklj.Model.qiNiu.qiNiupload;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Static because one process serves every test; it stays up across them, so files stored by
     * earlier tests remain.
     */
    private static Process stubServer;
    private final List<String> broadcasts = new ArrayList<>();
    private Context context;

    @BeforeClass
    public static void startStubServer() throws Exception {
        stubServer = RecordingServer.startStubServer();
    }

    @AfterClass
    public static void stopStubServer() throws InterruptedException {
        stubServer.destroy();
        stubServer.waitFor();
    }

    @Before
    public void listen() {
        context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction() + " " + intent.getStringExtra("value"));
            }
        };
        IntentFilter filter = new IntentFilter("QNVideoCallback");
        filter.addAction("QNFileCallback");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void keys(String access, String secret, String bucket) {
        MMKV configs = MMKV.mmkvWithID("AppServerConfigs");
        // Each call overwrites all three values, so a test can switch keys between uploads.
        configs.encode("QiNiuKey", access);
        configs.encode("QiNiuSecret", secret);
        configs.encode("QiNiuBucket", bucket);
    }

    private File file(String name, byte... bytes) throws Exception {
        // Written into the app's files directory, replacing any file of that name.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void uploadStoresTheFileAndBroadcastsItsUrl() throws Exception {
        keys("K", "S", "B");
        String token = new qiNiupload().getToken();
        // The url comes back at once from upload(); the broadcast of the same url follows later,
        // hence the wait.
        assertEquals("http://media.example/video_1", new qiNiupload().upload("video_1", token, file("a.mp4", (byte) 1, (byte) 2, (byte) 3), context));
        RecordingServer.await(() -> !broadcasts.isEmpty());
        assertEquals("QNVideoCallback http://media.example/video_1", broadcasts.get(0));
        // The server keeps the uploaded bytes in its store folder under the key as file name.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Path.of("target/stub/store/video_1")));
    }

    @Test
    public void aBadOrEmptyTokenBroadcastsFailure() throws Exception {
        keys("K", "wrong", "B");
        new qiNiupload().upload("video_2", new qiNiupload().getToken(), file("b.mp4", (byte) 4), context);
        keys("", "", "");
        // With empty keys getToken() gives an empty string rather than failing.
        assertEquals("", new qiNiupload().getToken());
        new qiNiupload().upload("video_3", "", file("c.mp4", (byte) 5), context);
        // Waiting for both video failures before the File_6 upload fixes the order of the three
        // broadcasts compared below.
        RecordingServer.await(() -> broadcasts.size() == 2);
        new qiNiupload().upload("File_6", "", file("f.bin", (byte) 8), context);
        RecordingServer.await(() -> broadcasts.size() == 3);
        assertEquals("[QNVideoCallback 上传失败, QNVideoCallback 上传失败, QNFileCallback 上传失败]", broadcasts.toString());
    }

    @Test
    public void onlyVideoAndFileKeysAreBroadcast() throws Exception {
        keys("K", "S", "B");
        // Removes a clip_4 left by an earlier run, so the wait below sees this upload arrive.
        Files.deleteIfExists(Path.of("target/stub/store/clip_4"));
        new qiNiupload().upload("clip_4", new qiNiupload().getToken(), file("d.bin", (byte) 6), context);
        new qiNiupload().upload("File_5", new qiNiupload().getToken(), file("e.bin", (byte) 7), context);
        RecordingServer.await(() -> !broadcasts.isEmpty() && Files.exists(Path.of("target/stub/store/clip_4")));
        // A clip_4 broadcast could still come after its file appears, so 300 ms pass before the
        // list is compared.
        Thread.sleep(300);
        RecordingServer.await(() -> true);
        // clip_4 is stored but broadcasts nothing; only the File_ key gets its url sent.
        assertEquals("[QNFileCallback http://media.example/File_5]", broadcasts.toString());
    }

    @Test
    public void fileProviderServesItsFiles() throws Exception {
        File file = file("clip.bin", (byte) 'h', (byte) 'i');
        Uri uri = FileProvider.getUriForFile(context, "com.mideto.jklj.fileprovider", file);
        // The authority maps the files directory under the path name files.
        assertEquals("content://com.mideto.jklj.fileprovider/files/clip.bin", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver gives back the bytes written, "hi".
            assertEquals("hi", new String(in.readAllBytes()));
        }
    }
}
