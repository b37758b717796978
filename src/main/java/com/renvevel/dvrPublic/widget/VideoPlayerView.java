/*
 * A video player view that wraps an IjkVideoView together with a seek bar and a play/pause icon
 * inflated from video_player_layout. At construction it loads the native player libraries and
 * registers listeners that reset the icon, and the seek bar, when playback ends or fails. Callers
 * start a source with play and control it through pause, pauseOrPlay, seekTo and the position
 * getters, all forwarded to the IjkVideoView.
 */
package com.renvevel.dvrPublic.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvevel.dvrPublic.R;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class VideoPlayerView extends FrameLayout {

    private View mContentView;
    private Context mContext;
    private IjkVideoView mVideoView;
    private SeekBar mSeekBar;
    private ImageView mPlayOrPause;
    private String mUri;

    public VideoPlayerView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    private void initView() {
        try {
            // Library loading failures are caught as Throwable and only logged, so inflation still
            // runs even when the native code could not load.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable e) {
            Log.e("GiraffePlayer", "loadLibraries error", e);
        }

        mContentView = inflate(mContext, R.layout.video_player_layout, this);
        mPlayOrPause = mContentView.findViewById(R.id.iv_plaOrPause2);
        mSeekBar = mContentView.findViewById(R.id.sb_time);
        mVideoView = mContentView.findViewById(R.id.ijk_video_view);
        mVideoView.setOnCompletionListener(mp -> {
            // At completion the bar is set to 100, its full range if the layout keeps the default
            // maximum, and the icon switches back to play.
            mSeekBar.setProgress(100);
            mPlayOrPause.setImageResource(R.drawable.function_play);
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            mPlayOrPause.setImageResource(R.drawable.function_play);
            // Returning true marks the error as handled by this listener.
            return true;
        });
        mVideoView.setOnInfoListener((mp, what, extra) -> false);
        mVideoView.setOnPreparedListener(mp -> {

        });
    }

    public void play(String uri, boolean hw_enable) {
        // The previous player is released before the new path is set, so each call starts from a
        // fresh source at position 0, using hardware decoding when hw_enable is true.
        mVideoView.release(true);
        mUri = uri;
        mVideoView.setVideoPath(mUri, hw_enable);
        mVideoView.seekTo(0);
        mVideoView.start();
    }

    public void pause() {
        // Only an active playback is paused and then released. When nothing is playing, the call
        // does nothing.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mVideoView.release(true);
        }
    }

    public void pauseOrPlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public int getCurPosition() {
        return mVideoView.getCurrentPosition();
    }

    public void seekTo(int time) {
        mVideoView.seekTo(time);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In landscape the children still receive the event, but true is always returned, so the
        // rest of the gesture keeps coming to this view even if no child handled it.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
