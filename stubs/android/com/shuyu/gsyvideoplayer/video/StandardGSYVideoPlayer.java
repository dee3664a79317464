/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves. A video renderer
 * is not rebuilt: nothing is decoded or drawn; the manager keeps which player plays.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final FrameLayout thumb;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;
    private final ImageView backButton;
    private String url;
    private String playTag;
    private int playPosition;
    private GSYSampleCallBack callBack;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new FrameLayout(context);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backButton = new ImageView(context);
        titleTextView = new TextView(context);
        fullscreenButton = new ImageView(context);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(backButton);
        bar.addView(titleTextView);
        bar.addView(fullscreenButton);
        addView(bar);
    }

    public void setUp(String url, String title, String playTag, int playPosition, View thumbImageView, GSYSampleCallBack callBack) {
        this.url = url;
        this.playTag = playTag;
        this.playPosition = playPosition;
        this.callBack = callBack;
        titleTextView.setText(title);
        thumb.removeAllViews();
        if (thumbImageView != null) thumb.addView(thumbImageView);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    /** Makes this player the one that plays and reports it prepared. */
    public void startPlayLogic() {
        GSYVideoManager.instance().setPlayTag(playTag);
        GSYVideoManager.instance().setPlayPosition(playPosition);
        // Calls onPrepared at once, unlike the library, which calls it after the media has
        // prepared.
        if (callBack != null) callBack.onPrepared(url, titleTextView.getText().toString(), this);
    }

    /** Stops the playback: no player plays afterwards. */
    public void release() {
        GSYVideoManager.instance().setPlayTag("");
        GSYVideoManager.instance().setPlayPosition(-1);
    }

    /**
     * Returns this player and adds no full-screen view, unlike the library, which builds a new
     * player for the window.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (callBack != null) callBack.onEnterFullscreen(url, titleTextView.getText().toString(), this);
        return this;
    }
}
