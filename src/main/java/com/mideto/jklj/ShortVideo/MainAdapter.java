/*
 * Drives a vertically paged short-video feed in which one shared TextureView and one VideoPlayer
 * move to whichever page is selected. Four parallel lists (video URL, video id, nickname, title)
 * are indexed by page position and grow together. On each page selection a background thread reads
 * the video's width and height, then message 100 on mHandler fills in the page's text, sizes its
 * frame from those dimensions and calls playVideo. Reaching the first or last page asks the server
 * for up to five entries before (UP) or after (DOWN) the current id, and the result is merged into
 * the lists on the handler's thread before the RecyclerView is told of the inserted range.
 */
package com.mideto.jklj.ShortVideo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.appclient.Entity.ShortViedoResponse;
import com.mideto.jklj.Model.AppPublicModel;
import com.mideto.jklj.Model.GJsonUtils;
import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.mideto.jklj.R;
import com.mideto.jklj.ShortVideo.media.VideoPlayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends VideoPlayAdapter<MainAdapter.ViewHolder> {

    private Context mContext;
    /**
     * One view renders every page; playVideo moves it into the current holder's flVideo frame.
     */
    private TextureView textureView;

    private VideoPlayer videoPlayer;
    private ViewHolder mCurrentHolder;

    /**
     * mList, midlist, mnicklist and mvideonamelist must stay the same length, because one index
     * names one video in all four.
     */
    private List<String> mList;
    private List<String> midlist;
    private List<String> mnicklist;
    private List<String> mvideonamelist;
    /**
     * Index of the selected page, read by message 100 and by playVideo; UpShortVideo shifts it by
     * the number of entries it puts in front.
     */
    private int mCurrentPosition;
    /**
     * Page view last passed to onPageSelected; message 100 looks up the text views and the video
     * frame in it.
     */
    public View view;
    private TextView textview;
    /**
     * Set by the metadata thread before message 100 is sent; 0 means the size could not be read.
     */
    public float videoHeight;
    public float videoWidth;
    /**
     * Forwarded to both fetch methods, which send a null or "0" value as an empty string.
     */
    private String siid,spuid;

    /**
     * The list references are stored as given, so DOWN fetches append to the caller's lists until
     * an UP fetch replaces them with new lists.
     */
    public MainAdapter(Context context, List<String> url, List<String> id, List<String> nick, List<String> videoname, String siid, String spuid) {
        this.mContext = context;
        videoPlayer = new VideoPlayer();
        textureView = new TextureView(context);
        videoPlayer.setTextureView(textureView);
        mList = url;
        midlist = id;
        mnicklist = nick;
        mvideonamelist = videoname;
        this.siid = siid;
        this.spuid = spuid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.netcloud_video_main_item, parent, false);

        // Uses whatever size was last read, which may be 0 or belong to another video; ViewHolder
        // maps 0 to its fallback size.
        return new ViewHolder(view, (int)videoWidth,(int)videoHeight);
    }

    /**
     * Message 100 comes from the metadata thread once width and height are read, or set to 0 when
     * they cannot be. It fills the nickname and title into the stored page view, builds a holder
     * sized from those dimensions and starts playback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // 取得视频宽高后显示信息并播放
                    //取出后台的用户昵称
                    textview = view.findViewById(R.id.tvNickname);
                    //加上@
                    textview.setText("@" + mnicklist.get(mCurrentPosition));

                    textview = view.findViewById(R.id.tvContent);
                    //显示视频名称
                    textview.setText(mvideonamelist.get(mCurrentPosition));

                    // Wrapping the page view again reapplies the frame size for this video, and
                    // this holder is the one playVideo and the player listener act on.
                    mCurrentHolder = new ViewHolder(view, (int)videoWidth,(int)videoHeight);
                    playVideo();
                    break;
            }
        }
    };


    //实现视频上划和下划
    @Override
    public void onPageSelected(int position, View view) {
        //取出视频宽高
        getVideoWidthAndHeightAndVideoTimes(mList.get(position));
        // Message 100 reads mCurrentPosition and view, so both must be set before that message is
        // handled.
        mCurrentPosition = position;
        this.view = view;

        //滑到最顶端去读取新的视频
        if (position == 0)
        {
            // Integer.parseInt throws on a non-numeric id. The activity starts the adapter with
            // one entry, so position 0 is both the first and the last page, and both an UP and a
            // DOWN request go out.
            UpShortVideo(Integer.parseInt(midlist.get(position)),mList,midlist,siid,spuid);
            Log.i("test","滑到最顶端");
        }

        //滑到最底部去读取新的视频
        if ((mCurrentPosition+1) == mList.size()){
            //读取新的视频
            ShortVideo(Integer.parseInt(midlist.get(mCurrentPosition)), mList, midlist,siid,spuid);
        }
    }

    /**
     * Nothing is bound here; only the selected page gets its text and video, through message 100.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id changes when UpShortVideo puts entries in front.
        return position;
    }

    /**
     * Holds the page's video frame, cover image and loading bar, and centres the frame at a given
     * pixel size.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flVideo;
        private VideoLoadingProgressbar pbLoading;
        private ImageView ivCover;

        ViewHolder(View itemView, int ModuleWidth, int ModuleHeight) {
            super(itemView);
            flVideo = itemView.findViewById(R.id.flVideo);
            ivCover = itemView.findViewById(R.id.ivCover);
            pbLoading = itemView.findViewById(R.id.pbLoading);
            //适配视频尺寸
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // A 0 size falls back to 500 by 1000 dp; at a density of 2.0 that is 1000 by 2000 px.
            // A size read from metadata is used as pixels without scaling.
            if (ModuleWidth==0){ModuleWidth=DpConvertPx(500);}
            if (ModuleHeight==0){ModuleHeight=DpConvertPx(1000);}
            mLayoutParams.height =ModuleHeight;
            mLayoutParams.width = ModuleWidth;

            flVideo.setLayoutParams(mLayoutParams);
        }
    }

    //读取后台视频
    public void ShortVideo(int currentId, List<String> url, List<String> id,String siid,String spuid){
        // An id of 0 sends no request.
        if(currentId == 0){
            return;
        }
        try {
            // The endpoint is the configured base URL with "ShortViedo" appended.
            String webApiUrl = String.format("%sShortViedo", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("CURRENTID", currentId);
            // Asks for up to five entries after CURRENTID.
            jsonRequest.put("PAGESIZE", 5);
            jsonRequest.put("TYPELOGO", "DOWN");
            // Only the parameter copies are changed; the fields keep their values. A value that is
            // not an integer makes parseInt throw, which the catch below logs, so no request is
            // sent.
            if (siid == null){
                siid = "";}
            else if (Integer.parseInt(siid)==0){siid = "";}
            if (spuid == null){
                spuid = "";
            }else if (Integer.parseInt(spuid)==0){spuid = "";}
            jsonRequest.put("SIID", siid);
            jsonRequest.put("SPUID", spuid);
            AppPublicModel.PostJsonDataToWebApi(webApiUrl, jsonRequest, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads the whole body as one string before it is parsed.
                    String str = response.body().string();
                    Log.i("test", "body:"+str);
                    ShortViedoResponse shortViedoResponse = GJsonUtils.getGson().fromJson(str,ShortViedoResponse.class);
                    // A null result or a missing data array leaves the lists as they are.
                    if (shortViedoResponse != null) {
                        if (shortViedoResponse.data != null){
                            // The lists change on the main thread, where the RecyclerView is told.
                            mHandler.post(() -> {
                            // With one entry and five fetched, oldSize is 1, the lists grow to 6
                            // and the range inserted is 1 to 5.
                            int oldSize = mList.size();
                            for (int i = 0; i < shortViedoResponse.data.length; i++) {
                                //存入视频
                                mList.add(shortViedoResponse.data[i].qiniuurl);
                                //存入视频id
                                midlist.add(shortViedoResponse.data[i].msvlid);
                                //存入用户昵称
                                mnicklist.add(shortViedoResponse.data[i].spuname);
                                //存入视频名
                                mvideonamelist.add(shortViedoResponse.data[i].name);
                                Log.i("test", "下翻视频循序："+shortViedoResponse.data[i].msvlid);
                            }

                            for (int i = 0; i < mList.size(); i++) {
                                Log.i("test", "视频顺序："+mList.get(i));
                            }
                            // Only the new tail is announced, so pages already shown keep their
                            // positions.
                            notifyItemRangeInserted(oldSize, mList.size() - oldSize);
                            });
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

    //刷新视频列表
    public void UpShortVideo(int currentId, List<String> url, List<String> id,String siid,String spuid){
        // Same guards and parameter handling as ShortVideo, but TYPELOGO "UP" asks for entries
        // before CURRENTID.
        if(currentId == 0){
            return;
        }
        try {
            String webApiUrl = String.format("%sShortViedo", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("CURRENTID", currentId);
            jsonRequest.put("PAGESIZE", 5);
            jsonRequest.put("TYPELOGO", "UP");
            if (siid == null){
                siid = "";}
            else if (Integer.parseInt(siid)==0){siid = "";}
            if (spuid == null){
                spuid = "";
            }else if (Integer.parseInt(spuid)==0){spuid = "";}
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
                    Log.i("test", "upbody:"+str);
                    ShortViedoResponse shortViedoResponse = GJsonUtils.getGson().fromJson(str,ShortViedoResponse.class);
                    if (shortViedoResponse != null) {
                        if (shortViedoResponse.data != null){
                            // The lists are swapped on the main thread, where the RecyclerView is
                            // told of the new pages above the current one.
                            mHandler.post(() -> {
                            //数组
                            List<String> upmList = new ArrayList<>();
                            List<String> upmidlist = new ArrayList<>();
                            List<String> upnicklist = new ArrayList<>();
                            List<String> upvideonamelist = new ArrayList<>();

                            for (int i = 0; i < shortViedoResponse.data.length; i++) {
                                //存入视频
                                upmList.add(shortViedoResponse.data[i].qiniuurl);
                                //存入视频id
                                upmidlist.add(shortViedoResponse.data[i].msvlid);
                                //存入用户昵称
                                upnicklist.add(shortViedoResponse.data[i].spuname);
                                //存入视频名
                                upvideonamelist.add(shortViedoResponse.data[i].name);
                                Log.i("test", "上翻加载视频："+shortViedoResponse.data[i].msvlid);
                                // Keeps the index on the same video: from position 0 with five
                                // entries fetched, it becomes 5.
                                mCurrentPosition++;
                            }
                            Log.i("test", "当前位置："+mCurrentPosition);
                            //将原来list添加进去
                            for (int i = 0; i < mList.size(); i++) {
                                upmList.add(mList.get(i));
                                upmidlist.add(midlist.get(i));
                                upnicklist.add(mnicklist.get(i));
                                upvideonamelist.add(mvideonamelist.get(i));
                                Log.i("test", "原来视频顺序："+midlist.get(i));
                            }
                            //将结果赋予给全局list
                            mList = upmList;
                            midlist = upmidlist;
                            mnicklist = upnicklist;
                            mvideonamelist = upvideonamelist;

                            for (int i = 0; i < mList.size(); i++) {
                                Log.i("test", "视频顺序："+mList.get(i));
                            }
                            // Announces n insertions at the top, matching the n entries placed in
                            // front.
                            notifyItemRangeInserted(0, shortViedoResponse.data.length);
                            });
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

    /**
     * Needs mCurrentHolder and mCurrentPosition set by message 100. It resets the shared player,
     * binds the UI callbacks, moves the texture view into the current frame, then loads and
     * prepares the URL.
     */
    private void playVideo() {
        Log.i("test","当前位置："+mCurrentPosition);
        // Stops whatever the previous page was playing before a new source is set.
        videoPlayer.reset();
        mCurrentHolder.pbLoading.setVisibility(View.VISIBLE);

        // Each call replaces the listener; the callbacks read mCurrentHolder when they run, so
        // they act on the current page.
        videoPlayer.setOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onReset() {
                mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRenderingStart() {
                mCurrentHolder.ivCover.setVisibility(View.GONE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPause() {
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStop() {
                mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                // Restarting on completion makes each video loop.
                videoPlayer.start();
            }

            @Override
            public void onProgressUpdate(float v) {}
        });

        // A view may have only one parent, so it is detached from the previous page's frame before
        // being added; adding it while still attached would throw IllegalStateException.
        if (textureView.getParent() != mCurrentHolder.flVideo) {
            FrameLayout viewGroup = (FrameLayout) textureView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(textureView);
            }

            mCurrentHolder.flVideo.addView(textureView);
        }
        Log.i("test","播放ID："+mList.get(mCurrentPosition));
        videoPlayer.setDataSource(mList.get(mCurrentPosition));
        videoPlayer.prepare();
    }

    //获取视频宽高
    private void getVideoWidthAndHeightAndVideoTimes(String path){
        // Created on the calling thread but used and released only on the new thread.
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // Opening the source and extracting the metadata run on the new thread. The retriever is
        // released in finally either way.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The map passes no extra request headers to the remote source.
                    mediaMetadataRetriever.setDataSource(path,new HashMap<String, String>());
                    // 取得视频的宽度
                    String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    // 取得视频的高度
                    String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // parseFloat throws on a missing key (null) or on text that is not a number,
                    // which sends control to the catch.
                    videoWidth = Float.parseFloat(width);
                    videoHeight = Float.parseFloat(height);
                } catch (Exception ex) {
                    // On failure the size goes back to 0, which ViewHolder maps to its fallback
                    // size, and the page still plays.
                    videoWidth = 0;
                    videoHeight = 0;
                } finally {
                    // Sent from finally, so every page selection yields exactly one message 100
                    // and one playVideo, whether or not the size was read.
                    mHandler.sendEmptyMessage(100);

                    Log.i("zzm","视频的宽：  "+videoWidth);
                    Log.i("zzm","视频的高：  "+videoHeight);
                    // release() declares IOException from API 29 on.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //不同手机适配视频
    public int DpConvertPx(int value) {
        // Converts dp to px using the display density of the context's resources.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public void release() {
        // Frees the shared player; the activity calls this in onDestroy.
        videoPlayer.release();
    }

}
