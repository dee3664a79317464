/*
 * GSYVideoPlayer standard player view that can be inflated from a layout; its Stop method releases
 * the player rather than pausing it.
 */
package com.mideto.jklj.NewShortVideo.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The feed's video player view.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //停止播放
    public void Stop() {
        release();
    }
}
