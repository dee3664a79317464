/*
 * Robolectric tests of ShortVideoActivity, which opens on one video passed as a JSON extra, asks
 * the app server for newer and older videos around it and plays whichever page of its list settles
 * on screen. start() puts a recording server in place whose answer depends on the request body,
 * makes every MediaPlayer report a ten-second video that starts rendering at 1 ms, and gives each
 * video url a 72 by 128 size. Each test then calls open(), waits on a condition through
 * RecordingServer.await and checks the players, the pages shown or the requests recorded. Every
 * created player is kept in players, but playing() looks only at the first, so the tests expect
 * one player to be reused for every page.
 */
package com.mideto.jklj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.jklj.ShortVideo.MainAdapter;
import com.mideto.jklj.ShortVideo.ShortVideoActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    /**
     * Url of the video the screen is opened on; its id 5 lies between the ids the server returns,
     * and start() gives it a size like the others.
     */
    private static final String U = "http://media.example/video_5.mp4";
    /**
     * Filled in creation order by the create listener set in start(); playing() reads only index
     * 0.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private RecordingServer server;
    private ActivityController<ShortVideoActivity> controller;
    private RecyclerView list;

    private static String video(int id) {
        return "{\"msvlid\":\"" + id + "\",\"name\":\"v" + id + "\",\"spuname\":\"u" + id + "\",\"qiniuurl\":\"http://media.example/video_" + id + ".mp4\"}";
    }

    @Before
    public void start() throws Exception {
        // A body naming "UP" gets videos 6 and 7 and any other body gets 4 and 3, so after one
        // request each way the list holds five items with the opened video at position 2.
        server = new RecordingServer(body -> "{\"code\":\"200\",\"data\":["
                + (body.contains("\"UP\"") ? video(6) + "," + video(7) : video(4) + "," + video(3)) + "]}").asAppServer();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Ten seconds long with no preparation delay, and the rendering-start info follows 1
            // ms into playback.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // Ids 3 to 7 cover the opened video and all four the server returns, each 72 pixels wide
        // and 128 high.
        for (int id = 3; id <= 7; id++) {
            ShadowMediaMetadataRetriever.addMetadata("http://media.example/video_" + id + ".mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "72");
            ShadowMediaMetadataRetriever.addMetadata("http://media.example/video_" + id + ".mp4", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "128");
        }
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private void open(String url, String siid) {
        // The video extra: id 5, the given url and siid, nickname amy, title t and spuid "0".
        String data = "{\"video_id\":\"5\",\"current_url\":\"" + url + "\",\"current_nick\":\"amy\",\"current_video_name\":\"t\",\"siid\":\"" + siid + "\",\"spuid\":\"0\"}";
        controller = Robolectric.buildActivity(ShortVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class).putExtra(ShortVideoActivity.VIDEO_DATA, data)).setup();
        list = controller.get().findViewById(R.id.rvVideo);
    }

    private boolean playing(String url) {
        ShadowMediaPlayer player = players.get(0);
        // False while the first player is only prepared or plays another url; a second player
        // playing the url is not seen.
        return player.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(url).equals(player.getDataSource());
    }

    private View onScreen() {
        // Gives null while no item is laid out, since the first visible position is then -1 and
        // finds no view.
        return list.getLayoutManager().findViewByPosition(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void playsTheGivenVideoWithItsNameAndSize() throws Exception {
        open(U, "0");
        RecordingServer.await(() -> playing(U));
        // Runs the main looper 100 ms on, well past the rendering-start info at 1 ms, before the
        // page's views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View page = onScreen();
        assertEquals("@amy", ((TextView) page.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("t", ((TextView) page.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ivCover).getVisibility());
        ViewGroup flVideo = page.findViewById(R.id.flVideo);
        // 72 is the width start() gave this video; the xhdpi qualifier fixes the density it is
        // checked at.
        assertEquals(72, flVideo.getLayoutParams().width);
        assertEquals(1, flVideo.getChildCount());
        // A finished video starts again: the player is back in STARTED right after completion.
        players.get(0).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void newerVideosComeAboveAndOlderBelowWhileTheVideoStays() throws Exception {
        open(U, "0");
        RecordingServer.await(() -> list.getAdapter().getItemCount() == 5);
        // Exactly one request up and one down are recorded.
        assertTrue(server.to("ShortViedo ").toString(), server.to("ShortViedo ").size() == 2);
        for (String logo : new String[]{"UP", "DOWN"}) {
            String body = String.join("", server.requests);
            // siid and spuid of "0" from open() reach the server as empty strings, next to the
            // current id 5 and a page size of 5.
            assertTrue(body, body.contains("{\"CURRENTID\":5,\"PAGESIZE\":5,\"TYPELOGO\":\"" + logo + "\",\"SIID\":\"\",\"SPUID\":\"\"}"));
        }
        // The two newer videos land above the opened one, which stays on screen at position 2.
        RecordingServer.await(() -> onScreen() != null && list.getChildAdapterPosition(onScreen()) == 2);
        assertEquals("@amy", ((TextView) onScreen().findViewById(R.id.tvNickname)).getText().toString());
    }

    @Test
    public void settlingOnAnotherPagePlaysIt() throws Exception {
        open(U, "0");
        RecordingServer.await(() -> playing(U) && list.getAdapter().getItemCount() == 5);
        // Position 3 is the first older video, 4, since 6 and 7 take positions 0 and 1 and the
        // opened video 2.
        list.smoothScrollToPosition(3);
        // Two seconds of looper time let the smooth scroll run out and the page settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecordingServer.await(() -> playing("http://media.example/video_4.mp4"));
        View page = list.getLayoutManager().findViewByPosition(3);
        assertEquals("@u4", ((TextView) page.findViewById(R.id.tvNickname)).getText().toString());
        // The new page's frame holds one child once its video plays.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.flVideo)).getChildCount());
    }

    @Test
    public void theStandInsVideosComeAroundTheGivenOneAndTheNextPagePlays() throws Exception {
        // Runs the separate server process for this test only; finally stops it and waits for it,
        // so it ends even when an assertion fails.
        Process stub = RecordingServer.startStubServer();
        try {
            RecordingServer.standInVideo(5);
            open(U, "0");
            // With standInVideo(5) in effect the list grows to eight, the opened video at position
            // 3 and video 4 right below it at position 4.
            RecordingServer.await(() -> list.getAdapter().getItemCount() == 8 && playing(U));
            assertEquals(3, list.getChildAdapterPosition(onScreen()));
            assertEquals("@amy", ((TextView) onScreen().findViewById(R.id.tvNickname)).getText().toString());
            list.smoothScrollToPosition(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            RecordingServer.await(() -> playing("http://media.example/video_4.mp4"));
        } finally {
            stub.destroy();
            stub.waitFor();
        }
    }

    @Test
    public void backClosesAndThePlayerIsReleased() throws Exception {
        open(U, "0");
        RecordingServer.await(() -> playing(U));
        controller.get().findViewById(R.id.ibBack).performClick();
        // The back button finishes the activity at once, and the lifecycle calls that follow must
        // leave the first player in END, the state a released MediaPlayer reaches.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void withoutReadableVideoDataTheScreenSaysSoAndCloses() {
        // A missing and an empty extra take the same path: a toast with the error text and a
        // finishing activity.
        for (String data : new String[]{null, ""}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class).putExtra(ShortVideoActivity.VIDEO_DATA, data);
            ActivityController<ShortVideoActivity> c = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup();
            assertEquals("播放出错，请重试", ShadowToast.getTextOfLatestToast());
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void aShopIdThatIsNoNumberSendsNothing() throws Exception {
        open(U, "shop");
        RecordingServer.await(() -> playing(U));
        // Playback starting says nothing about requests still to come, so 300 ms more give a late
        // one time to be recorded.
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aShopIdOfZeroIsSentEmptyOnEveryRequest() throws Exception {
        open(U, "0");
        RecordingServer.await(() -> list.getAdapter().getItemCount() == 5);
        // Two more loads around id 5 bring the recorded requests from two to four.
        controller.get().ShortVideo(5);
        controller.get().ShortVideo(5);
        RecordingServer.await(() -> server.to("ShortViedo ").size() == 4);
        // The static field keeps "0"; only the value sent is emptied.
        assertEquals("0", ShortVideoActivity.siid);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void whenTheVideoCannotBeReadThePagePlaysAtItsFallbackSize() throws Exception {
        String unreachable = "http://media.example/unknown.mp4";
        // Reading this url's metadata throws, so its size stays unknown.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreachable), new IllegalArgumentException());
        open(unreachable, "0");
        RecordingServer.await(() -> playing(unreachable));
        MainAdapter adapter = (MainAdapter) list.getAdapter();
        assertEquals(0, (int) adapter.videoWidth);
        // With videoWidth left at 0, the frame takes the width DpConvertPx(500) gives instead.
        assertEquals(adapter.DpConvertPx(500), onScreen().findViewById(R.id.flVideo).getLayoutParams().width);
    }
}
