/*
 * Wraps one MediaPlayer. setTextureView routes the view's surface to the player, setDataSource and
 * prepare start an asynchronous load, and the prepared callback starts playback without further
 * calls. Player events reach the single OnStateChangeListener as rendering start, completion and
 * buffering progress, while reset and release report onReset and onStop. The surface is attached
 * only when the TextureView reports it, so frames have nowhere to draw until then.
 */
package com.mideto.jklj.ShortVideo;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * MediaPlayer that draws on a TextureView's surface and reports its states to one listener.
 * Preparing does not wait for the surface: it is handed to the player whenever it becomes available.
 */
public class VideoPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnStateChangeListener listener;

    public VideoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> start());
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onComplete();
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Only the first-video-frame event is forwarded; returning false tells MediaPlayer the
            // info was not handled here.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) listener.onRenderingStart();
            return false;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            // Buffering arrives in whole percent and is passed on as a fraction, e.g. 45 becomes
            // 0.45.
            if (listener != null) listener.onProgressUpdate(percent / 100f);
        });
    }

    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mediaPlayer.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // player no longer draws into it.
                mediaPlayer.setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        try {
            // MediaPlayer accepts a source only while idle, that is when new or after reset(); an
            // IOException is only logged, not passed to the caller.
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            Log.e("VideoPlayer", "setDataSource " + url, e);
        }
    }

    public void prepare() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void reset() {
        mediaPlayer.reset();
        if (listener != null) listener.onReset();
    }

    public void release() {
        // A released MediaPlayer cannot be used again, and the field is final, so playing more
        // needs a new VideoPlayer.
        mediaPlayer.release();
        if (listener != null) listener.onStop();
    }

    public interface OnStateChangeListener {
        void onReset();

        void onRenderingStart();

        void onPause();

        void onStop();

        void onComplete();

        void onProgressUpdate(float progress);
    }
}
