/*
 * Shows a vertically paging feed of short videos and plays the video on whichever page is
 * selected. It starts from five built-in entries and appends entries fetched from a web API as the
 * user nears the end. onCreate binds the view and calls getData, which fills mList, attaches the
 * adapter and registers a page callback. That callback starts playback through playPosition and
 * calls ShortVideo, which posts a JSON request and, on the main thread, turns each returned record
 * into a ShortVideoInfo, appends it to mList and notifies the adapter. onStop stops the adapter's
 * player and removes per-position like, favourite and follow keys from an MMKV store.
 */
package com.mideto.jklj.NewShortVideo;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mideto.appclient.Entity.ShortViedoResponse;
import com.mideto.jklj.Model.AppPublicModel;
import com.mideto.jklj.Model.GJsonUtils;
import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.mideto.jklj.NewShortVideo.adapter.ViewPagerAdapter;
import com.mideto.jklj.NewShortVideo.entity.ShortVideoInfo;
import com.mideto.jklj.NewShortVideo.holder.RecyclerItemNormalHolder;
import com.mideto.jklj.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ShortVideoMainActivity extends AppCompatActivity {

    /**
     * Assigned by ButterKnife.bind in onCreate and still null before that call, so nothing may
     * touch it earlier.
     */
    @BindView(R.id.view_pager2)
    ViewPager2 viewPager2;
    /**
     * Holds the pages in order. setData fills it, ShortVideo appends to it, the page callback
     * reads ahead in it, and onStop uses its size to pick which stored keys to clear.
     */
    private List<ShortVideoInfo> mList = new ArrayList<>();
    /**
     * Created only in getData. onStop dereferences it without a null check, so getData must have
     * run before the activity stops.
     */
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_main);
        // Binding must come before getData, because getData configures viewPager2 right away.
        ButterKnife.bind(this);
        getData();
    }

    private void getData() {
        // The seed entries are added before the adapter is built, so the pager opens with five
        // pages.
        setData();

        viewPagerAdapter = new ViewPagerAdapter(this, mList);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager2.setAdapter(viewPagerAdapter);

        // Runs on every page change. It starts playback only when the player manager reports a
        // non-negative play position whose tag equals "RecyclerItemNormalHolder"; in every other
        // case selecting a page starts nothing and fetches nothing.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int playPosition = GSYVideoManager.instance().getPlayPosition();
                if (playPosition >= 0) {
                    if (GSYVideoManager.instance().getPlayTag().equals("RecyclerItemNormalHolder")) {
                        // Selecting the page that is already playing does nothing, so its video is
                        // not restarted.
                        if (position != playPosition) {
                            playPosition(position);
                            // Load the next page when three items remain
                            if (mList.size()-position==3){
                                // Example: with 5 entries, selecting position 2 gives 5 - 2 = 3.
                                // The code then reads mList.get(4), the last entry. Every seed
                                // entry has ID 0, so nextid stays 1 and ShortVideo(1) is called.
                                // Once fetched entries are at the end, their parsed IDs are sent
                                // instead.
                                int nextid = 1;
                                ShortVideoInfo info=mList.get(position+2);
                                if (info.getVideoID()!=0) nextid=info.getVideoID();
                                ShortVideo(nextid);
                            }
                        }
                    }
                }
            }
        });
        // Deferred with post so that it runs after the pager has laid out its pages. Before layout
        // no view holder exists for position 0, and playPosition would start nothing.
        viewPager2.post(new Runnable() {
            @Override
            public void run() {
                playPosition(0);
            }
        });
    }

    /**
     * Starts playback for one adapter position by reaching the holder that currently shows it.
     */
    private void playPosition(int position) {
        // Relies on the pager's first child being its internal RecyclerView; the cast fails if
        // that child is anything else.
        RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        // The holder is null when that position is not laid out, and then nothing starts. The cast
        // assumes every page is bound to a RecyclerItemNormalHolder.
        if (viewHolder != null) {
            ((RecyclerItemNormalHolder) viewHolder).getPlayer().startPlayLogic();
        }
    }


    /**
     * Builds the five seed entries. All have video ID 0 and user photos, and their like, favourite
     * and follow flags and counts differ so that each display state appears.
     */
    private void setData() {
        ShortVideoInfo info = new ShortVideoInfo();
        info.setTextContent("蜂鸟计划 中国预告片：速度与金钱版 (中文字幕)");
        info.setVideoCover("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info.setVideoUrl("https://vt1.doubanio.com/202102020903/722442386dcd5076fd70c4ac2bf093bb/view/movie/M/402710160.mp4");
        info.setUserPhotoUrl("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info.setVideoID(0);
        info.setUserName("测试用户");
        info.setisDz(true);
        info.setDzNumber(5000);
        mList.add(info);

        ShortVideoInfo info1 = new ShortVideoInfo();
        info1.setTextContent("旺达幻视 预告片");
        info1.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2628042057.jpg?");
        info1.setVideoUrl("https://vt1.doubanio.com/202102011621/94e560ba4d88c562e0768f6339822d99/view/movie/M/402690624.mp4");
        info1.setUserPhotoUrl("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info1.setVideoID(0);
        info1.setUserName("测试用户");
        info1.setisDz(true);
        info1.setDzNumber(999);
        info1.setisGZ(true);
        mList.add(info1);

        ShortVideoInfo info2 = new ShortVideoInfo();
        info2.setTextContent("无耻之徒(美版) 第十一季 预告片");
        info2.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info2.setVideoUrl("https://vt1.doubanio.com/202101120940/a3e7ae32c21341710eaceba2d2e56039/view/movie/M/402680931.mp4");
        info2.setUserPhotoUrl("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info2.setVideoID(0);
        info2.setUserName("测试用户");
        info2.setisDz(false);
        info2.setDzNumber(99);
        info2.setisGZ(true);
        info2.setisSC(true);
        info2.setScNumber(9999);
        mList.add(info2);

        ShortVideoInfo info3 = new ShortVideoInfo();
        info3.setTextContent("发现女巫 第二季 预告片");
        info3.setVideoCover("https://img9.doubanio.com/img/trailer/medium/2628112124.jpg?");
        info3.setVideoUrl("https://vt1.doubanio.com/202101120938/d05ce0af6cefa6b88dd699e1f8150f2f/view/movie/M/402690672.mp4");
        info3.setUserPhotoUrl("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info3.setVideoID(0);
        info3.setUserName("测试用户");
        info3.setisDz(false);
        info3.setDzNumber(0);
        info3.setisSC(true);
        info3.setScNumber(99);
        mList.add(info3);

        ShortVideoInfo info4 = new ShortVideoInfo();
        info4.setTextContent("天国与地狱 预告片");
        info4.setVideoCover("https://img2.doubanio.com/img/trailer/medium/2628313153.jpg?");
        info4.setVideoUrl("https://vt1.doubanio.com/202102051113/07846ae6e7dd67089ff46a4d070b5f5d/view/movie/M/402690752.mp4");
        info4.setUserPhotoUrl("https://img2.doubanio.com/img/trailer/medium/2628313153.jpg?");
        info4.setVideoID(0);
        info4.setUserName("测试用户");
        info4.setisDz(true);
        info4.setDzNumber(2);
        info4.setisSC(false);
        info4.setScNumber(100);
        mList.add(info4);


    }


    /**
     * Appends fifteen entries, the same five titles three times over. Only text, cover and video
     * URL are set, so the ID and the counts stay at whatever ShortVideoInfo defaults to.
     */
    private void setData2() {
        ShortVideoInfo info = new ShortVideoInfo();
        info.setTextContent("蜂鸟计划 中国预告片：速度与金钱版 (中文字幕)");
        info.setVideoCover("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info.setVideoUrl("https://vt1.doubanio.com/202102020903/722442386dcd5076fd70c4ac2bf093bb/view/movie/M/402710160.mp4");
        mList.add(info);

        ShortVideoInfo info1 = new ShortVideoInfo();
        info1.setTextContent("旺达幻视 预告片");
        info1.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2628042057.jpg?");
        info1.setVideoUrl("https://vt1.doubanio.com/202102011621/94e560ba4d88c562e0768f6339822d99/view/movie/M/402690624.mp4");
        mList.add(info1);

        ShortVideoInfo info2 = new ShortVideoInfo();
        info2.setTextContent("无耻之徒(美版) 第十一季 预告片");
        info2.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info2.setVideoUrl("https://vt1.doubanio.com/202101120940/a3e7ae32c21341710eaceba2d2e56039/view/movie/M/402680931.mp4");
        mList.add(info2);

        ShortVideoInfo info3 = new ShortVideoInfo();
        info3.setTextContent("发现女巫 第二季 预告片");
        info3.setVideoCover("https://img9.doubanio.com/img/trailer/medium/2628112124.jpg?");
        info3.setVideoUrl("https://vt1.doubanio.com/202101120938/d05ce0af6cefa6b88dd699e1f8150f2f/view/movie/M/402690672.mp4");
        mList.add(info3);

        ShortVideoInfo info4 = new ShortVideoInfo();
        info4.setTextContent("天国与地狱 预告片");
        info4.setVideoCover("https://img2.doubanio.com/img/trailer/medium/2628313153.jpg?");
        info4.setVideoUrl("https://vt1.doubanio.com/202102051113/07846ae6e7dd67089ff46a4d070b5f5d/view/movie/M/402690752.mp4");
        mList.add(info4);

        ShortVideoInfo info5 = new ShortVideoInfo();
        info5.setTextContent("蜂鸟计划 中国预告片：速度与金钱版 (中文字幕)");
        info5.setVideoCover("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info5.setVideoUrl("https://vt1.doubanio.com/202102020903/722442386dcd5076fd70c4ac2bf093bb/view/movie/M/402710160.mp4");
        mList.add(info5);

        ShortVideoInfo info6 = new ShortVideoInfo();
        info6.setTextContent("旺达幻视 预告片");
        info6.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2628042057.jpg?");
        info6.setVideoUrl("https://vt1.doubanio.com/202102011621/94e560ba4d88c562e0768f6339822d99/view/movie/M/402690624.mp4");
        mList.add(info6);

        ShortVideoInfo info7 = new ShortVideoInfo();
        info7.setTextContent("无耻之徒(美版) 第十一季 预告片");
        info7.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info7.setVideoUrl("https://vt1.doubanio.com/202101120940/a3e7ae32c21341710eaceba2d2e56039/view/movie/M/402680931.mp4");
        mList.add(info7);

        ShortVideoInfo info8 = new ShortVideoInfo();
        info8.setTextContent("发现女巫 第二季 预告片");
        info8.setVideoCover("https://img9.doubanio.com/img/trailer/medium/2628112124.jpg?");
        info8.setVideoUrl("https://vt1.doubanio.com/202101120938/d05ce0af6cefa6b88dd699e1f8150f2f/view/movie/M/402690672.mp4");
        mList.add(info8);

        ShortVideoInfo info9 = new ShortVideoInfo();
        info9.setTextContent("天国与地狱 预告片");
        info9.setVideoCover("https://img2.doubanio.com/img/trailer/medium/2628313153.jpg?");
        info9.setVideoUrl("https://vt1.doubanio.com/202102051113/07846ae6e7dd67089ff46a4d070b5f5d/view/movie/M/402690752.mp4");
        mList.add(info9);

        ShortVideoInfo info10 = new ShortVideoInfo();
        info10.setTextContent("蜂鸟计划 中国预告片：速度与金钱版 (中文字幕)");
        info10.setVideoCover("https://img3.doubanio.com/img/trailer/medium/2631410731.jpg?1611566097");
        info10.setVideoUrl("https://vt1.doubanio.com/202102020903/722442386dcd5076fd70c4ac2bf093bb/view/movie/M/402710160.mp4");
        mList.add(info10);

        ShortVideoInfo info11 = new ShortVideoInfo();
        info11.setTextContent("旺达幻视 预告片");
        info11.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2628042057.jpg?");
        info11.setVideoUrl("https://vt1.doubanio.com/202102011621/94e560ba4d88c562e0768f6339822d99/view/movie/M/402690624.mp4");
        mList.add(info11);

        ShortVideoInfo info12 = new ShortVideoInfo();
        info12.setTextContent("无耻之徒(美版) 第十一季 预告片");
        info12.setVideoCover("https://img1.doubanio.com/img/trailer/medium/2626877508.jpg?");
        info12.setVideoUrl("https://vt1.doubanio.com/202101120940/a3e7ae32c21341710eaceba2d2e56039/view/movie/M/402680931.mp4");
        mList.add(info12);

        ShortVideoInfo info13 = new ShortVideoInfo();
        info13.setTextContent("发现女巫 第二季 预告片");
        info13.setVideoCover("https://img9.doubanio.com/img/trailer/medium/2628112124.jpg?");
        info13.setVideoUrl("https://vt1.doubanio.com/202101120938/d05ce0af6cefa6b88dd699e1f8150f2f/view/movie/M/402690672.mp4");
        mList.add(info13);

        ShortVideoInfo info14 = new ShortVideoInfo();
        info14.setTextContent("天国与地狱 预告片");
        info14.setVideoCover("https://img2.doubanio.com/img/trailer/medium/2628313153.jpg?");
        info14.setVideoUrl("https://vt1.doubanio.com/202102051113/07846ae6e7dd67089ff46a4d070b5f5d/view/movie/M/402690752.mp4");
        mList.add(info14);
    }

    /**
     * Asks the server for up to 20 entries after currentId and appends them to the feed. The
     * endpoint is the configured "httpBaseUrl" value with "ShortViedo" appended.
     */
    public void ShortVideo(int currentId) {
        // An ID of 0 sends no request. The page callback never passes 0, because it substitutes 1
        // for the seed entries' ID.
        if (currentId == 0) return;
        try {
            final String webApiUrl = String.format("%sShortViedo", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject xParam = new JSONObject();
            xParam.put("CURRENTID",currentId);//当前视频ID
            xParam.put("PAGESIZE",20);//请求的条目数
            xParam.put("TYPELOGO","UP");
            xParam.put("SIID","");
            xParam.put("SPUID","");
            // The callback does not touch the views itself; list and adapter changes are moved
            // onto the main thread inside onResponse.
            AppPublicModel.PostJsonDataToWebApi(webApiUrl, xParam, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure is only logged. mList is unchanged, so a later page change that
                    // meets the three-remaining condition will request again.
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads the whole response body into a string. An IOException here propagates
                    // out of onResponse and nothing is appended.
                    String jsonData =response.body().string();
                    Log.i("test", "body:" + jsonData);
                    ShortViedoResponse shortViedoResponse=GJsonUtils.getGson().fromJson(jsonData, ShortViedoResponse.class);
                    // A missing body object or a missing data array leaves the feed as it was.
                    if (shortViedoResponse!=null&&shortViedoResponse.data!=null)
                    {
                        // The list is changed on the main thread and the pager is told of the new
                        // pages there.
                        runOnUiThread(() -> {
                        // The size is taken before the appends so that the insert notice covers
                        // only the new entries. For example, 5 existing entries plus 20 returned
                        // gives notifyItemRangeInserted(5, 20).
                        int oldSize = mList.size();
                        for (int i=0;i<shortViedoResponse.data.length;i++)
                        {
                            ShortVideoInfo info = new ShortVideoInfo();
                            info.setTextContent(shortViedoResponse.data[i].name);
                            info.setDzNumber(0);
                            info.setUserName(shortViedoResponse.data[i].spuname);
                            info.setVideoUrl(shortViedoResponse.data[i].qiniuurl);
                            // msvlid arrives as a string. A non-numeric value throws
                            // NumberFormatException here and stops the loop.
                            info.setVideoID(Integer.parseInt(shortViedoResponse.data[i].msvlid));
                            info.setVideoCover(shortViedoResponse.data[i].fengmian);
                            info.setisDz( shortViedoResponse.data[i].isdz);
                            info.setDzNumber( shortViedoResponse.data[i].dznum);
                            info.setUserPhotoUrl( shortViedoResponse.data[i].spuurl);
                            info.setisSC( shortViedoResponse.data[i].isshoucang);
                            info.setScNumber(shortViedoResponse.data[i].shoucangcount);
                            info.setisGZ(shortViedoResponse.data[i].isguanzhu);
                            info.setSiID(shortViedoResponse.data[i].siid);
                            info.setSpuID(shortViedoResponse.data[i].spuid);

                            // Logs each entry's video URL, which the line above also stores as the
                            // video address.
                            Log.i("test", "七牛云地址："+shortViedoResponse.data[i].qiniuurl);
                            mList.add(info);
                        }
                        // Without this notice the pager would not show the appended pages.
                        viewPagerAdapter.notifyItemRangeInserted(oldSize, mList.size() - oldSize);
                        });
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Stops playback before clearing the stored per-position flags for the positions currently in
     * mList.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The adapter may not have created a player yet, so the stop call is skipped when it
        // returns null.
        if (viewPagerAdapter.getgsyVideoPlayer() != null) viewPagerAdapter.getgsyVideoPlayer().Stop();

        // Clear the per-item like/favourite/follow state
        MMKV mmkv = MMKV.mmkvWithID("ShortVideo");
        List<String> dzKeyList = new ArrayList<>();
        List<String> scKeyList = new ArrayList<>();
        List<String> gzKeyList = new ArrayList<>();
        // Example: with 5 items, the removed keys are dz0..dz4, sc0..sc4 and gz0..gz4, with the
        // like and favourite states isdz0..isdz4 and issc0..issc4. Keys at positions at or beyond
        // the current size are not removed.
        for (int i = 0; i < mList.size(); i++) {
            dzKeyList.add("dz" + i);
            dzKeyList.add("isdz" + i);
            scKeyList.add("sc" + i);
            scKeyList.add("issc" + i);
            gzKeyList.add("gz" + i);
        }
        // Each key group is removed in a single batch call; keys that were never written are
        // included in the list too.
        mmkv.removeValuesForKeys(dzKeyList.toArray(new String[dzKeyList.size()]));
        mmkv.removeValuesForKeys(scKeyList.toArray(new String[scKeyList.size()]));
        mmkv.removeValuesForKeys(gzKeyList.toArray(new String[gzKeyList.size()]));
        // The handle is closed here and must not be used afterwards; the next stop opens a fresh
        // one.
        mmkv.close();
    }

}
