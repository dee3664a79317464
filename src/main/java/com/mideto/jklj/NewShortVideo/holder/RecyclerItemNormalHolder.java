/*
 * Fills one full-screen video item from a ShortVideoInfo: cover, caption, author, like and
 * favorite counts and icons, and the follow button. It configures the GSY player through a reused
 * option builder and wires the button listeners. Like, favorite and follow clicks change the view
 * at once, store the new state in one shared MMKV store under keys made of a prefix plus the list
 * position, then post to the server. onBind reads those keys before the server values, so a
 * locally stored state wins when that position is bound again. Server replies are only logged.
 */
package com.mideto.jklj.NewShortVideo.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mideto.jklj.Model.AppPublicModel;
import com.mideto.jklj.Model.mmkv.MmkvTools;
import com.mideto.jklj.NewShortVideo.entity.ShortVideoInfo;
import com.mideto.jklj.NewShortVideo.video.SampleCoverVideo;
import com.mideto.jklj.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mmkv.MMKV;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {
    public final static String TAG = "RecyclerItemNormalHolder";//TAG信息
    /**
     * Static and shared by every holder. Each constructor reassigns it to the same "ShortVideo"
     * store.
     */
    public static MMKV kv;
    //播放器
    @BindView(R.id.video_item_player)
    SampleCoverVideo gsyVideoPlayer;
    //文字视频描述
    @BindView(R.id.tv_content)
    TextView tvContent;
    //点赞按钮
    @BindView(R.id.love_btn)
    ImageView lovebtn;
    //用户是否点赞
    public boolean isLike = false;
    //点赞数据
    @BindView(R.id.textdz)
    TextView textdzNumber;
    //用户名
    @BindView(R.id.tv_author)
    TextView userNameText;
    //用户头像
    @BindView(R.id.user_photo_view)
    CircleImageView userPhoto;
    //用户是否关注
    public boolean isgz = false;
    //用户关注按钮
    @BindView(R.id.btn_GZ)
    ImageView gzbtn;
    //收藏
    public boolean issc = false;//用户是否收藏
    /**
     * Shares one comment style with the preceding fields. The text beside it is the favorite count
     * label.
     */
    @BindView(R.id.btn_sc)
    ImageView scbtn;//收藏按钮
    @BindView(R.id.text_sc)
    TextView sctext;//收藏数据

    @BindView(R.id.back)
    ImageView btnback;//返回按钮

    protected Context context = null;//上下文
    /**
     * The adapter position, used as the suffix of every stored key. Stored state therefore follows
     * the position, not the video, and stays with position 3 even if a different video moves
     * there.
     */
    public int videoIndex;//当前视频索引
    /**
     * Copied from the entry on each bind and sent by all three Post methods.
     */
    public int videoID;//当前视频货号
    /**
     * Kept for PostGZ, which reads SiID and SpuID from it.
     */
    private ShortVideoInfo videoModelInfo;//当前视频数据
    /**
     * One ImageView per holder, reused as the player thumbnail. Glide loads the new cover into it
     * on every bind.
     */
    ImageView imageView;//视频封面
    /**
     * Reused across binds. Each onBind sets every option again before build, so values from an
     * earlier video do not carry over.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * 创建构造器
     *
     * @param context 上下文
     * @param view    视图面板
     */
    public RecyclerItemNormalHolder(Context context, View view) {
        super(view);
        this.context = context;
        // Must run before any bound view field is used, because it fills those fields from the
        // item view.
        ButterKnife.bind(this, view);

        imageView = new ImageView(context);//视频背景
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();

        kv = MMKV.mmkvWithID("ShortVideo");
    }


    /**
     * 绑定视频信息
     *
     * @param position       当前索引
     * @param videoModelInfo 视频数据
     * @return 当前视频播放器
     */
    public SampleCoverVideo onBind(int position, ShortVideoInfo videoModelInfo) {
        // Reassigns every per-video field because RecyclerView reuses holders across positions.
        this.videoModelInfo = videoModelInfo;

        this.videoIndex = position;//视频位置

        String videoUrl = videoModelInfo.getVideoUrl();//视频地址
        String textContent = videoModelInfo.getTextContent();//视频描述
        videoID = videoModelInfo.getVideoID();

        Glide.with(context).load(videoModelInfo.getVideoCover()).into(imageView);//视频封面
        userNameText.setText(String.format("@%s", videoModelInfo.getUserName()));//用户名
        // The caption is shown with one leading space.
        tvContent.setText(" " + textContent);//视频描述
        // With a null or empty URL, no load happens, so a reused holder keeps the avatar from its
        // previous video.
        if (videoModelInfo.getUserPhotoUrl() != null && !videoModelInfo.getUserPhotoUrl().isEmpty())
            Glide.with(context).load(videoModelInfo.getUserPhotoUrl()).into(userPhoto);//用户头像
        // A stored count comes with the stored like state, and both win over the server's. A stored
        // number lower than the server count is replaced, so stored "12" with server 15 shows "15".
        // A stored "999+" is kept and never parsed.
        String DzNumberText = kv.decodeString("dz" + position, "");
        if (!DzNumberText.isEmpty()) {
            if (!Objects.equals(DzNumberText, "999+") && Integer.parseInt(DzNumberText) < videoModelInfo.getDzNumber())
                DzNumberText = String.valueOf(videoModelInfo.getDzNumber());
            // Defaults to liked when a count is stored but the flag is missing. Clicks always
            // write both keys together.
            isLike = kv.decodeBool("isdz" + position, true);//当前视频是否已经点赞
            lovebtn.setImageResource(isLike ? R.drawable.icon_like_true : R.drawable.icon_like);
            textdzNumber.setText(DzNumberText);//点赞数量
        } else {
            DzNumberText = String.valueOf(videoModelInfo.getDzNumber());
            // Only the server count is capped here. A stored text is shown as stored.
            if (videoModelInfo.getDzNumber() > 999)
                DzNumberText = "999+";
            textdzNumber.setText(DzNumberText);//点赞数量
            if (videoModelInfo.getisDz()) {//数据中已经点赞 状态
                isLike = true;
                lovebtn.setImageResource(R.drawable.icon_like_true);
            } else {
                isLike = false;
                lovebtn.setImageResource(R.drawable.icon_like);
            }
        }
        // Uses the same rules as the like count, with keys "sc" and "issc". For example, stored
        // "5" with server 8 shows "8".
        String scNumber = kv.decodeString("sc" + position, "");
        if (!scNumber.isEmpty()) {
            if (!Objects.equals(scNumber, "999+") && Integer.parseInt(scNumber) < videoModelInfo.getScNumber())
                scNumber = String.valueOf(videoModelInfo.getScNumber());
            // Defaults to favorited when a count is stored without its flag.
            issc = kv.decodeBool("issc" + position, true);//用户是否收藏
            scbtn.setImageResource(issc ? R.drawable.sc2 : R.drawable.sc1);
            sctext.setText(scNumber);//收藏数量
        } else {
            scNumber = String.valueOf(videoModelInfo.getScNumber());//收藏数量
            if (videoModelInfo.getScNumber() > 999)
                scNumber = "999+";
            sctext.setText(scNumber);//收藏数量
            if (videoModelInfo.getisSC()) {//收藏状态
                issc = true;//用户收藏
                scbtn.setImageResource(R.drawable.sc2);//后台数据中为收藏状态
            } else {
                issc = false;//用户未收藏
                scbtn.setImageResource(R.drawable.sc1);//后台数据中未收藏
            }
        }
        // "1" is written only by btnClickGZ; either it or the server flag hides the follow button,
        // otherwise it is shown (a reused holder may have hidden it).
        String gzNumber = kv.decodeString("gz" + videoIndex, "");//取本地关注数据
        //已关注，隐藏关注按钮
        if (Objects.equals(gzNumber, "1")) {
            // Both the hide branches and the show branch set visibility, so a reused holder never
            // keeps the previous video's state.
            gzbtn.setVisibility(View.GONE);
        } else {
            if (videoModelInfo.getisGZ()) {//用户是否已关注
                //已关注，隐藏关注按钮
                gzbtn.setVisibility(View.GONE);
            } else {
                gzbtn.setVisibility(View.VISIBLE);
            }
        }

        // Passed to the player with setMapHeadData for the video request.
        Map<String, String> header = new HashMap<>();
        header.put("ee", "33");

        // The play tag and position let the GSY manager tie the playing video to this item.
        // Looping restarts the video at its end, and caching stores it while it plays.
        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setThumbImageView(imageView)
                .setUrl(videoUrl)
                .setVideoTitle(textContent)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setPlayTag(RecyclerItemNormalHolder.TAG)
                .setMapHeadData(header)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setLooping(true)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // All three callbacks turn muting off, so sound is on after preparing and
                        // after entering or leaving fullscreen.
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);
                        // Casts the first callback argument to String and shows it as the
                        // fullscreen player's title.
                        RecyclerItemNormalHolder.this.gsyVideoPlayer.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(gsyVideoPlayer);

        // Hides the title, fullscreen and back controls of the inline player. The item's own back
        // button closes the screen instead.
        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        gsyVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener only logs.
                Log.i("1", "点了全屏");
            }
        });

        //赞按钮
        lovebtn.setOnClickListener(btnClickLike);
        //收藏按钮
        scbtn.setOnClickListener(btnClickSC);
        //关注按钮
        gzbtn.setOnClickListener(btnClickGZ);
        //返回按钮
        btnback.setOnClickListener(v -> ((Activity) context).finish());

        // Returned to the adapter, which stores it as its current player.
        return gsyVideoPlayer;

    }

    /**
     * Opens fullscreen with the action bar and the status bar hidden.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }


    public SampleCoverVideo getPlayer() {
        return gsyVideoPlayer;
    }

    /**
     * Toggles the like and adjusts the shown count by one. "12" becomes "13" on like and "12"
     * again on unlike, while "999+" is left unchanged. The shown text must be a number or "999+",
     * because any other text fails Integer.parseInt.
     */
    public View.OnClickListener btnClickLike = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String DzNumberText = textdzNumber.getText().toString();
            if (!isLike) {
                lovebtn.setImageResource(R.drawable.icon_like_true);//设置成点赞
                isLike = true;//当前视频已经点赞
                if (!Objects.equals(DzNumberText, "999+"))
                    DzNumberText = String.valueOf(Integer.parseInt(DzNumberText) + 1);
                textdzNumber.setText(DzNumberText);//点赞数量
            } else {
                lovebtn.setImageResource(R.drawable.icon_like);//设置成取消点赞
                isLike = false;//当前视频取消点赞
                if (!Objects.equals(DzNumberText, "999+"))
                    DzNumberText = String.valueOf(Integer.parseInt(DzNumberText) - 1);//点赞数量-1
                textdzNumber.setText(DzNumberText);//点赞数量
            }
            // Stored after both like and unlike under the position key, with the like state, so
            // onBind restores both when the holder is bound again.
            kv.encode("dz" + videoIndex, DzNumberText);//记录点赞结果
            kv.encode("isdz" + videoIndex, isLike);
            // Sends the new state after the local store is written. A failed post leaves the
            // stored state as it is.
            PostDZ(isLike);
        }
    };
    /**
     * Works like the like toggle: "7" becomes "8" when saved and "7" when removed, with the result
     * stored under "sc" and "issc" for this position.
     */
    public View.OnClickListener btnClickSC = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String SCNumberText = sctext.getText().toString();
            if (!issc) {
                scbtn.setImageResource(R.drawable.sc2);//设置成收藏
                issc = true;//当前视频已经收藏
                if (!Objects.equals(SCNumberText, "999+"))
                    SCNumberText = String.valueOf(Integer.parseInt(SCNumberText) + 1);//收藏数量+1
                sctext.setText(SCNumberText);//收藏数量
            } else {
                scbtn.setImageResource(R.drawable.sc1);//设置成取消收藏
                issc = false;//当前视频取消收藏
                if (!Objects.equals(SCNumberText, "999+"))
                    SCNumberText = String.valueOf(Integer.parseInt(SCNumberText) - 1);//收藏数量-1
                sctext.setText(SCNumberText);//收藏数量
            }
            kv.encode("sc" + videoIndex, SCNumberText);//记录收藏结果
            kv.encode("issc" + videoIndex, issc);
            PostSC(issc);
        }
    };
    /**
     * Follow only goes one way. The button is hidden, "1" is stored, and this holder offers no
     * path that shows the button again.
     */
    public View.OnClickListener btnClickGZ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gzbtn.setVisibility(View.GONE);
            kv.encode("gz" + videoIndex, "1");//已关注
            PostGZ();
        }
    };


    public void PostDZ(boolean isClick) {
        try {
            // The endpoint is the configured httpBaseUrl followed by the path. For example, a base
            // ending in "/api/" gives ".../api/ShortViedoLike".
            String webApiUrl = String.format("%sShortViedoLike", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject param = new JSONObject();
            // LOGO is 2 when the video has just been liked and 1 when it has been unliked.
            if (isClick)
                param.put("LOGO", 2);
            else
                param.put("LOGO", 1);
            param.put("MSVLID", videoID);

            AppPublicModel.PostJsonDataToWebApi(webApiUrl, param, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("test", "body:" + response.body().string());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void PostSC(boolean isClick) {
        try {
            // The payload carries only BMEID, set to videoID.
            String webApiUrl = String.format("%sMemberIsNoShouCang", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject param = new JSONObject();
            param.put("BMEID", videoID);

            AppPublicModel.PostJsonDataToWebApi(webApiUrl, param, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("test", "body:" + response.body().string());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void PostGZ() {
        try {
            String webApiUrl = String.format("%sMemberIsOrNoAttention", MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"));
            JSONObject param = new JSONObject();

            // SPUID comes from SiID when it is positive, otherwise from a non-empty SpuID. If
            // neither applies, only MSVLID is sent.
            if (videoModelInfo.getSiID() > 0)
                param.put("SPUID", videoModelInfo.getSiID());
            else if (!videoModelInfo.getSpuID().isEmpty())
                param.put("SPUID", videoModelInfo.getSpuID());
            param.put("MSVLID", videoID);

            AppPublicModel.PostJsonDataToWebApi(webApiUrl, param, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i("test", "body:" + response.body().string());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
