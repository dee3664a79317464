/*
 * Robolectric tests of ShortVideoMainActivity's paged video feed. Each test starts with the GSY
 * play position cleared and httpBaseUrl pointed at a RecordingServer. That server answers feed
 * requests, recognised by CURRENTID in the body, with two videos, and every other request with
 * code "200". Tests open the screen, swipe page by page with fake drags, and compare each page's
 * texts, drawables and follow button with the counts and flags the screen keeps in the MMKV store
 * "ShortVideo" and posts to the server.
 */
package com.mideto.jklj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mideto.jklj.NewShortVideo.ShortVideoMainActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Two feed records: 31 has an empty spuid, siid 7, dznum 5 and isdz false; 32 has spuid "s9",
     * siid 0 and dznum 1000, which is over 999 and so shows as "999+".
     */
    private static final String VIDEOS = "{\"code\":\"200\",\"data\":["
            + "{\"msvlid\":\"31\",\"name\":\"n31\",\"spuname\":\"bob\",\"qiniuurl\":\"http://media.example/31.mp4\",\"spuid\":\"\",\"siid\":7,\"dznum\":5,\"isdz\":false},"
            + "{\"msvlid\":\"32\",\"name\":\"n32\",\"spuname\":\"eve\",\"qiniuurl\":\"http://media.example/32.mp4\",\"spuid\":\"s9\",\"siid\":0,\"dznum\":1000}]}";
    private RecordingServer server;
    private ActivityController<ShortVideoMainActivity> controller;
    private ViewPager2 pager;

    @Before
    public void start() throws Exception {
        // GSYVideoManager is a singleton that outlives each test, so the play position is cleared
        // and open() can wait for it to become 0.
        GSYVideoManager.instance().setPlayPosition(-1);
        server = new RecordingServer(body -> body.contains("CURRENTID") ? VIDEOS : "{\"code\":\"200\"}").asAppServer();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(ShortVideoMainActivity.class).setup();
        pager = controller.get().findViewById(R.id.view_pager2);
        // Play position 0 means the first page has started playing.
        RecordingServer.await(() -> GSYVideoManager.instance().getPlayPosition() == 0);
    }

    /** Swipes page by page to the given one, as a user would. */
    private View page(int position) throws Exception {
        while (pager.getCurrentItem() != position) {
            pager.beginFakeDrag();
            // A drag of 0.6 of the pager height, more than half, is enough to turn one page; a
            // negative distance goes to the next page and a positive one to the previous.
            pager.fakeDragBy((position > pager.getCurrentItem() ? -0.6f : 0.6f) * pager.getHeight());
            pager.endFakeDrag();
            // Lets the settle animation finish before the current item is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // ViewPager2's first child is its internal RecyclerView, which holds the page views.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        RecordingServer.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int image(View page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void loadMore() throws Exception {
        page(2);
        // Reaching page 2 of the five seed pages sends the feed request, and the two records bring
        // the count to 7.
        RecordingServer.await(() -> pager.getAdapter().getItemCount() == 7);
    }

    @Test
    public void seedPagesShowTheirCountsAndTheSelectedPagePlays() throws Exception {
        open();
        assertEquals("RecyclerItemNormalHolder", GSYVideoManager.instance().getPlayTag());
        // Expected like and favourite counts for seed pages 0 to 4; counts above 999 show as
        // "999+".
        String[] likes = {"999+", "999", "99", "0", "2"}, kept = {"0", "0", "999+", "99", "100"};
        for (int i = 4; i >= 0; i--) {
            View page = page(i);
            assertEquals(i, GSYVideoManager.instance().getPlayPosition());
            assertEquals("@测试用户", text(page, R.id.tv_author));
            assertEquals(likes[i], text(page, R.id.textdz));
            // Liked icon on pages 0, 1 and 4, favourite icon on pages 2 and 3, and no follow
            // button on pages 1 and 2.
            assertEquals(i == 0 || i == 1 || i == 4 ? R.drawable.icon_like_true : R.drawable.icon_like, image(page, R.id.love_btn));
            assertEquals(kept[i], text(page, R.id.text_sc));
            assertEquals(i == 2 || i == 3 ? R.drawable.sc2 : R.drawable.sc1, image(page, R.id.btn_sc));
            assertEquals(i == 1 || i == 2 ? View.GONE : View.VISIBLE, page.findViewById(R.id.btn_GZ).getVisibility());
        }
    }

    @Test
    public void threePagesBeforeTheEndMoreAreLoadedAndReachable() throws Exception {
        open();
        loadMore();
        String request = server.to("ShortViedo ").get(0);
        // The first request pages up from CURRENTID 1 asking for 20 records; the space after
        // ShortViedo keeps ShortViedoLike requests out of the match.
        assertTrue(request, request.contains("\"CURRENTID\":1,\"PAGESIZE\":20,\"TYPELOGO\":\"UP\""));
        // With 7 pages, page 4 is three before the end, so reaching it asks again from the last
        // record's id, 32.
        page(4);
        RecordingServer.await(() -> server.to("ShortViedo ").size() == 2);
        assertTrue(server.to("ShortViedo ").get(1).contains("\"CURRENTID\":32"));
        View last = page(6);
        assertEquals("@eve", text(last, R.id.tv_author));
        assertEquals("999+", text(last, R.id.textdz));
        assertEquals(View.VISIBLE, last.findViewById(R.id.btn_GZ).getVisibility());
    }

    @Test
    public void aLikeOnAPageFromTheStandInChangesItsCountThere() throws Exception {
        // Runs the separate stub server process, which standInVideo talks to on port 8085; finally
        // destroys it and waits for it so it does not outlive the test.
        Process stub = RecordingServer.startStubServer();
        try {
            RecordingServer.standInVideo(2);
            open();
            page(2);
            // From the stub server the first load brings 7 records, so 5 seed pages plus 7 make
            // 12, and page 5 is the first loaded one.
            RecordingServer.await(() -> pager.getAdapter().getItemCount() == 12);
            View page = page(5);
            assertEquals("@用户2", text(page, R.id.tv_author));
            page.findViewById(R.id.love_btn).performClick();
            assertEquals("15", text(page, R.id.textdz));
            // The like must reach the stub server, whose record for video 2 then shows dznum 15.
            RecordingServer.await(() -> {
                try {
                    return RecordingServer.standInVideo(2).contains("\"dznum\":15,");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            stub.destroy();
            stub.waitFor();
        }
    }

    @Test
    public void likeFavouriteAndFollowToggleAreKeptAndPosted() throws Exception {
        open();
        View page = page(2);
        page.findViewById(R.id.love_btn).performClick();
        assertEquals("100", text(page, R.id.textdz));
        assertEquals(R.drawable.icon_like_true, image(page, R.id.love_btn));
        // Rebinding the page must show the count kept for position 2, not the seed value.
        pager.getAdapter().notifyItemChanged(2);
        page = page(2);
        assertEquals("100", text(page, R.id.textdz));
        page.findViewById(R.id.love_btn).performClick();
        assertEquals("99", text(page, R.id.textdz));
        assertEquals(R.drawable.icon_like, image(page, R.id.love_btn));
        // Counts are kept in the "ShortVideo" store under a prefix plus the page position: dz for
        // likes, sc for favourites, gz for follows.
        assertEquals("99", MMKV.mmkvWithID("ShortVideo").decodeString("dz2", ""));
        pager.getAdapter().notifyItemChanged(2);
        assertEquals(R.drawable.icon_like, image(page(2), R.id.love_btn));

        page = page(4);
        page.findViewById(R.id.btn_sc).performClick();
        assertEquals("101", text(page, R.id.text_sc));
        assertEquals(R.drawable.sc2, image(page, R.id.btn_sc));
        assertEquals("101", MMKV.mmkvWithID("ShortVideo").decodeString("sc4", ""));
        page.findViewById(R.id.btn_sc).performClick();
        pager.getAdapter().notifyItemChanged(4);
        page = page(4);
        assertEquals("100", text(page, R.id.text_sc));
        assertEquals(R.drawable.sc1, image(page, R.id.btn_sc));

        page.findViewById(R.id.btn_GZ).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.btn_GZ).getVisibility());
        assertEquals("1", MMKV.mmkvWithID("ShortVideo").decodeString("gz4", ""));

        // Each like or favourite toggle posts once, so two toggles give two requests each; seed
        // pages carry id 0.
        RecordingServer.await(() -> server.to("ShortViedoLike").size() == 2 && server.to("MemberIsNoShouCang").size() == 2);
        assertTrue(server.to("ShortViedoLike").toString(), server.to("ShortViedoLike").get(0).contains("\"LOGO\":2,\"MSVLID\":0"));
        assertTrue(server.to("ShortViedoLike").get(1).contains("\"LOGO\":1,\"MSVLID\":0"));
        assertTrue(server.to("MemberIsNoShouCang").get(0).contains("\"BMEID\":0"));
    }

    @Test
    public void followSendsTheShopOrElseTheAuthorAndNothingWithoutEither() throws Exception {
        open();
        loadMore();
        page(5).findViewById(R.id.btn_GZ).performClick();
        // Record 31 has only siid set and record 32 only spuid; page 0, a seed page with neither,
        // must send nothing.
        page(6).findViewById(R.id.btn_GZ).performClick();
        page(0).findViewById(R.id.btn_GZ).performClick();
        RecordingServer.await(() -> server.to("MemberIsOrNoAttention").size() == 2);
        assertTrue(server.to("MemberIsOrNoAttention").get(0).contains("\"SPUID\":7,\"MSVLID\":31"));
        assertTrue(server.to("MemberIsOrNoAttention").get(1).contains("\"SPUID\":\"s9\",\"MSVLID\":32"));
        // Gives a follow request from page 0, if one were sent, time to arrive before the count is
        // checked again.
        Thread.sleep(300);
        assertEquals(2, server.to("MemberIsOrNoAttention").size());
    }

    @Test
    public void storedCountsAreShownUnlessLowerThanTheServersAndTheCapStays() throws Exception {
        MMKV kv = MMKV.mmkvWithID("ShortVideo");
        // Stored counts: 5 for page 1 is below the seed 999 and is ignored, 7 for page 3 is above
        // the seed 0 and is shown with the liked icon.
        kv.encode("dz1", "5");
        kv.encode("dz3", "7");
        open();
        assertEquals("999", text(page(1), R.id.textdz));
        View page = page(3);
        assertEquals("7", text(page, R.id.textdz));
        assertEquals(R.drawable.icon_like_true, image(page, R.id.love_btn));
        page = page(0);
        // Page 0 starts liked and above 999, so after unliking it still shows "999+".
        page.findViewById(R.id.love_btn).performClick();
        assertEquals("999+", text(page, R.id.textdz));
        assertEquals(R.drawable.icon_like, image(page, R.id.love_btn));
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        open();
        page(1).findViewById(R.id.back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void stoppingEndsPlaybackAndForgetsThePagesState() throws Exception {
        open();
        page(0).findViewById(R.id.love_btn).performClick();
        // Pausing and stopping the screen must release playback, setting the play position to -1,
        // and remove page 0's like keys from the store.
        controller.pause().stop();
        assertEquals(-1, GSYVideoManager.instance().getPlayPosition());
        assertFalse(MMKV.mmkvWithID("ShortVideo").containsKey("dz0") || MMKV.mmkvWithID("ShortVideo").containsKey("isdz0"));
    }
}
