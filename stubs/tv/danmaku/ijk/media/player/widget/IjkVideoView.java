/*
 * Stand-in for the video player library's view (the library is not served by any registry here,
 * and a video renderer is not rebuilt): it plays nothing and shows black, as a video view without
 * a frame does, and keeps the path, the playing state and the position that it is given.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private String mPath;
    private boolean mPlaying;
    private int mPosition;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
    }

    public void setVideoPath(String path, boolean hwEnable) {
        mPath = path;
    }

    public String getVideoPath() {
        return mPath;
    }

    public void release(boolean clearTargetState) {
        mPath = null;
        mPlaying = false;
        mPosition = 0;
    }

    public void start() {
        mPlaying = mPath != null;
    }

    public void pause() {
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(int position) {
        mPosition = position;
    }

    public int getCurrentPosition() {
        return mPosition;
    }
}
