/*
 * Opens the feed from one video passed as JSON in the VIDEO_DATA extra. onCreate parses it, keeps
 * siid and spuid in static fields and seeds four one-entry lists that it hands to MainAdapter,
 * which then fetches neighbouring videos itself. A missing or unparsable extra shows a toast and
 * closes the screen, and onDestroy releases the adapter's player. A separate DOWN fetch can also
 * append to the same lists and refresh the adapter.
 */
package com.mideto.jklj.ShortVideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mideto.appclient.Entity.ShortViedoResponse;
import com.mideto.jklj.Model.AppPublicModel;
import com.mideto.jklj.Model.GJsonUtils;
import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.mideto.jklj.R;
import com.mideto.jklj.ShortVideo.media.VideoPlayRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoActivity extends Activity {

    private VideoPlayRecyclerView mRvVideo;
    private MainAdapter adapter;
    private TextView textview;
    /**
     * These lists are the adapter's own lists until an UP fetch there replaces them, so appends
     * from either side reach both.
     */
    private List<String> murllist = new ArrayList<>();
    private List<String> midlist = new ArrayList<>();
    private List<String> mnicklist = new ArrayList<>();
    private List<String> mvideonamelist = new ArrayList<>();
    private List<String> upmList = new ArrayList<>();
    private List<String> upmidlist = new ArrayList<>();
    private List<String> upnicklist = new ArrayList<>();
    private List<String> upvideonamelist = new ArrayList<>();
    private static ShortViedoResponse.ShortVideoData shortVideoData;
    /**
     * Intent extra that carries the JSON for the starting video.
     */
    public static final String VIDEO_DATA = "video_data";
    public static final String VIDEO_ID = "video_id";
    public static final String CURRENT_URL = "current_url";
    public static final String CURRENT_NICK = "current_nick";
    public static final String CURRENT_VIDEO_NAME = "current_video_name";
    /**
     * Static, so they persist beyond this instance; they are filled from the extra in onCreate and
     * read by ShortVideo.
     */
    public static String siid, spuid;

    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcloud_video_main_list);
        AppPublicModel.initNoticeColumn(this);

        String videoJsonMessage = getIntent().getStringExtra(VIDEO_DATA);
        // Gson returns null for a missing extra, which leads to the toast and finish.
        shortVideoData = gson.fromJson(videoJsonMessage, ShortViedoResponse.ShortVideoData.class);
        if (shortVideoData != null){
            siid = shortVideoData.siid;
            spuid = shortVideoData.spuid;
            initView(shortVideoData.video_id, shortVideoData.current_url, shortVideoData.current_nick, shortVideoData.current_video_name);
        }else {
            Toast.makeText(this, "播放出错，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initView(String VideoId, String CurrentUrl, String CurrentNick, String CurrentVideoName) {
        //退出当前界面
        findViewById(R.id.ibBack).setOnClickListener(v -> finish());
        //进入界面视频数组，传入给本地
        murllist.add(CurrentUrl);
        midlist.add(VideoId);
        mnicklist.add(CurrentNick);
        mvideonamelist.add(CurrentVideoName);

        Log.i("test", "执行适配器");
        mRvVideo = findViewById(R.id.rvVideo);
        //0代表默认，读取用户id和商店id
        adapter = new MainAdapter(this, murllist, midlist, mnicklist, mvideonamelist, siid, spuid);
        mRvVideo.setAdapter(adapter);
        Log.i("test", "执行适配器成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreate finished early on bad input.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Writes to the tvNickname view found in this activity's layout.
     */
    public void ShowNick(String n) {
        ((TextView) this.findViewById(R.id.tvNickname)).setText(n);
    }

    //读取后台视频
    public void ShortVideo(int currentId) {
        // An id of 0 sends no request. Otherwise it asks for up to five entries after the given
        // id.
        if (currentId == 0) {
            return;
        }
        try {
            String webApiUrl = String.format("%sShortViedo", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("CURRENTID", currentId);
            jsonRequest.put("PAGESIZE", 5);
            jsonRequest.put("TYPELOGO", "DOWN");
            // A null or "0" value is sent as an empty string; the static values stay as they are.
            // Any other non-numeric value throws and skips the request.
            String siid = ShortVideoActivity.siid, spuid = ShortVideoActivity.spuid;
            if (siid == null) {
                siid = "";
            } else if (Integer.parseInt(siid) == 0) {
                siid = "";
            }
            if (spuid == null) {
                spuid = "";
            } else if (Integer.parseInt(spuid) == 0) {
                spuid = "";
            }
            // Only the local copies were emptied, so the static values remain available for later
            // requests.
            jsonRequest.put("SIID", siid);
            jsonRequest.put("SPUID", spuid);
            AppPublicModel.PostJsonDataToWebApi(webApiUrl, jsonRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    Log.i("test", "body:" + str);
                    ShortViedoResponse shortViedoResponse = GJsonUtils.getGson().fromJson(str, ShortViedoResponse.class);
                    if (shortViedoResponse != null) {
                        if (shortViedoResponse.data != null) {
                            // The lists change on the main thread, where the adapter is told.
                            runOnUiThread(() -> {
                            // Entries are appended to the lists shared with the adapter, which
                            // keep all four the same length.
                            for (int i = 0; i < shortViedoResponse.data.length; i++) {
                                //存入视频
                                murllist.add(shortViedoResponse.data[i].qiniuurl);
                                //存入视频id
                                midlist.add(shortViedoResponse.data[i].msvlid);
                                //存入用户昵称
                                mnicklist.add(shortViedoResponse.data[i].spuname);
                                //存入视频名
                                mvideonamelist.add(shortViedoResponse.data[i].name);
                                Log.i("test", "七牛云地址：" + shortViedoResponse.data[i].qiniuurl);
                            }
                            // Redraws every page, since the appended range is not passed on.
                            adapter.notifyDataSetChanged();
                            });
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

}
