/*
 * Shows one photo or video clip from a list of recordings on a device reached through the
 * MstarCommand address, with controls to step through the list, seek, go full screen, download,
 * share and delete. initData derives the current item's remote URL and local download path and is
 * rerun after each navigation and each finished download, so the download, share and playback
 * source always follow whether that local copy exists. A Handler ticker polls the player every 800
 * ms to drive the time label and the 0–100 seek bar. Deletion is confirmed asynchronously by a
 * "DelResult" EventBus message, so EventBus registration and the ticker live from onCreateView to
 * onDestroyView.
 */
package com.renvevel.dvrPublic.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.bean.FileListItemBean;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.mstar.MstarCommand;
import com.renvevel.dvrPublic.util.AlbumNotifyHelper;
import com.renvevel.dvrPublic.util.DialogUtils;
import com.renvevel.dvrPublic.util.DownloadUtil;
import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.ShareUtils;
import com.renvevel.dvrPublic.util.ToastUtil;
import com.renvevel.dvrPublic.widget.VideoPlayerView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReplayFragment extends Fragment{
    /**
     * mType holds one of these two values and picks the photo or video branch in initData, sharing
     * and the media store insert.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Formats millisecond positions for the current time label; init switches it to UTC so a
     * position of 0 prints "00:00".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("mm:ss");
    private VideoPlayerView mVideoPlayer;
    private ImageView mPhotoPlayer;
    private RelativeLayout mQualityTips;
    private ImageButton mDownloadButton;
    private ImageButton mDeleteButton;
    private ImageButton mShareButton;
    private ImageButton mFullScreen;
    private ImageButton mFullScreenBack;
    private FrameLayout mPlayerLayout;
    private RelativeLayout mControlBar;
    private RelativeLayout mPreOrNextLayout;
    private ImageView mPreButton;
    private ImageView mNextButton;
    private TextView mCurTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;
    private ImageView mPlayOrPause;
    private View mView;
    /**
     * The item on screen; prev/next replace it, so every handler reads it at call time rather than
     * capturing it.
     */
    FileListItemBean mItemBean;
    private List<FileListItemBean> mItemList;
    private ProgressDialog mDownloadDialog;
    /**
     * Last seek bar progress as a percentage; it is applied to the player only when the user lifts
     * their finger.
     */
    private int mSeekPosition;
    private int mIndex;
    /**
     * Where this item's downloaded copy lives; its existence decides local playback, whether the
     * download button shows and whether sharing is allowed.
     */
    private String mFilePath;
    /**
     * Subdirectory under the app's external files dir, appended with no separator inserted before
     * it.
     */
    private String mLocalPath;
    private int mType;
    private Handler mHandler = new Handler();

    /**
     * The list is kept by reference so prev/next can walk it; an index outside the list makes
     * list.get throw here.
     */
    public ReplayFragment(List<FileListItemBean> list, int index, int type, String path) {
        mItemList = list;
        mIndex = index;
        mItemBean = list.get(index);
        this.mType = type;
        this.mLocalPath = path;
    }

    /**
     * On KitKat and later this is the full display size including system bars; older versions fall
     * back to getSize, which leaves them out.
     */
    public static int getScreenRealWidth(Context context) {//获取屏幕分辨率-宽
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.x;
    }

    /**
     * Same as the width helper but returns y; toggleFullScreen sizes the landscape player from
     * both.
     */
    public static int getScreenRealHeight(Context context) {//获取屏幕分辨率-高
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.y;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = getActivity().findViewById(R.id.title);
        title.setText(mItemBean.getCreate());
        getActivity().findViewById(R.id.back_button).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so both must stay in the view lifecycle.
        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.fragment_replay, container, false);
        init();
        mHandler.post(mTimeRunnable);
        return mView;
    }

    private void init() {
        mVideoPlayer = mView.findViewById(R.id.video_player);
        mPhotoPlayer = mView.findViewById(R.id.photo_player);
        mQualityTips = mView.findViewById(R.id.video_quality_tips);
        mDownloadButton = mView.findViewById(R.id.download);
        mDeleteButton = mView.findViewById(R.id.delete);
        mShareButton = mView.findViewById(R.id.share);
        mView.findViewById(R.id.full_screen).setVisibility(View.GONE);
        mFullScreen = mView.findViewById(R.id.control__bar_full_screen);
        mFullScreenBack = mView.findViewById(R.id.fullscreen_back);
        mPlayerLayout = mView.findViewById(R.id.player_frame);
        mControlBar = mView.findViewById(R.id.control_bar);
        mPreOrNextLayout = mView.findViewById(R.id.pre_or_next_layout);
        mPreButton = mView.findViewById(R.id.pre);
        mNextButton = mView.findViewById(R.id.next);
        mCurTime = mView.findViewById(R.id.tv_time_current);
        mTotalTime = mView.findViewById(R.id.tv_time_total);
        mPlayOrPause = mView.findViewById(R.id.iv_plaOrPause2);
        mSeekBar = mView.findViewById(R.id.sb_time);
        // A maximum of 100 makes progress a percentage of the clip length, which the seek listener
        // and the ticker both assume.
        mSeekBar.setMax(100);
        // Positions are lengths of time, not clock times, so no time zone offset may be added.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        mControlBar.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.edit_button).setVisibility(View.GONE);

        // Loads the first item before any listener exists, so mFilePath is set before the share
        // button can be tapped.
        initData();

        mFullScreen.setOnClickListener(view -> {
            toggleFullScreen();
        });
        
        mFullScreenBack.setOnClickListener(view -> {
            toggleFullScreen();
        });

        mDeleteButton.setOnClickListener(view -> {
            DialogUtils dialog = new DialogUtils(getContext(), getString(R.string.delete_tips)
                    , true, null, new DialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick() {
                    // The device expects "/" in the file name replaced by "$". The item leaves the
                    // shared static list as soon as the user confirms, before the device answers;
                    // the fragment closes later in resultDeal.
                    PlatformManager.getPlatformInstance().sendDeleteFile(mItemBean.getName().replace("/", "$"));
                    RemoteFileListFragment.list.remove(mItemBean);
                }
            });
            dialog.show();
        });

        mDownloadButton.setOnClickListener(view -> {
            downloadFile();
        });

        mDownloadDialog = new ProgressDialog(getContext());
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setTitle(getString(R.string.download));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the stored percentage back to milliseconds: progress 25 on a 60 s clip
                // gives 0.25 × 60000 = 15000 ms, shown as "00:15".
                int pos = (int)(mSeekPosition / 100.0 * clipMillis());
                mVideoPlayer.seekTo(pos);
                mCurTime.setText(mDateFormat.format(pos));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also records progress set by the ticker, since fromUser is not checked; only
                // onStopTrackingTouch acts on the value.
                mSeekPosition = progress;
            }
        });

        mShareButton.setVisibility(View.VISIBLE);
        mShareButton.setOnClickListener(view -> {
            // Sharing works only from the downloaded copy, never from the remote URL.
            if (!new File(mFilePath).exists()) {
                ToastUtil.showToast(getContext(), R.string.download_before_share);
                return;
            }
            if (mType == TYPE_PHOTO) {
                ShareUtils.shareImage(getContext(), new File(mFilePath), "Share");
            }else {
                ShareUtils.shareSingleVideo(getContext(), new File(mFilePath), "Share");
            }

        });

        mPlayOrPause.setOnClickListener(view -> {
            // The icon is chosen from the state before the toggle: a playing clip is about to
            // pause, so it shows the play icon.
            if (mVideoPlayer.isPlaying()) {
                mPlayOrPause.setImageResource(R.drawable.function_play);
            } else {
                mPlayOrPause.setImageResource(R.drawable.function_pause);
            }
            mVideoPlayer.pauseOrPlay();
        });

        mVideoPlayer.setOnClickListener(view -> {
            // A tap on the video shows or hides the control bar and the prev/next overlay
            // together.
            if (mControlBar.getVisibility() == View.GONE) {
                mControlBar.setVisibility(View.VISIBLE);
                mPreOrNextLayout.setVisibility(View.VISIBLE);
            } else {
                mControlBar.setVisibility(View.GONE);
                mPreOrNextLayout.setVisibility(View.GONE);
            }
        });

        mNextButton.setOnClickListener(view -> {
            // Bounds check against the list size; initData also hides the next button on the last
            // item, so this guards the edge.
            if (mIndex + 1 < mItemList.size()) {
                mIndex++;
                mItemBean = mItemList.get(mIndex);
                TextView title = getActivity().findViewById(R.id.title);
                title.setText(mItemBean.getCreate());
                initData();
            }
        });
        mPreButton.setOnClickListener(view -> {
            if (mIndex - 1 >= 0) {
                mIndex--;
                mItemBean = mItemList.get(mIndex);
                TextView title = getActivity().findViewById(R.id.title);
                title.setText(mItemBean.getCreate());
                initData();
            }
        });
    }

    private void initData() {
        mTotalTime.setText(timeFormat(mItemBean.getTime()));
        // The last path segment is the file name used both here and in downloadFile, so a finished
        // download lands exactly at mFilePath.
        String[] str = mItemBean.getPath().split("/");
        mFilePath = getContext().getExternalFilesDir(null).getAbsolutePath() + mLocalPath+ "/" + str[str.length - 1];
        mPreButton.setVisibility(mIndex == 0 ? View.GONE : View.VISIBLE);
        // Prev is hidden on the first item and next on the last; a one-item list hides both.
        mNextButton.setVisibility(mIndex == mItemList.size() - 1 ? View.GONE : View.VISIBLE);
        // The URL is the IP prefix followed by the item name with only its first "/" removed, e.g.
        // name "/a/b.jpg" becomes IP + "a/b.jpg".
        String url = MstarCommand.IP + mItemBean.getName().replaceFirst("/", "");
        if (mType == TYPE_PHOTO) {
            mPhotoPlayer.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(url);
            Glide.with(this).load(uri)
                    .placeholder(R.drawable.default_file_icon)
                    .error(R.drawable.default_file_icon)
                    .centerCrop().into(mPhotoPlayer);
        } else {
            // play the local copy if it was already downloaded
            if (new File(mFilePath).exists()) {
                url = mFilePath;
            }
            mVideoPlayer.setVisibility(View.VISIBLE);
            // Rerun after navigation or download, this restarts the player on the new source.
            mVideoPlayer.play(url, false);
            mQualityTips.setVisibility(View.VISIBLE);
        }
        // Hidden once a local copy exists, since downloading again is pointless.
        if (new File(mFilePath).exists()) {
            mDownloadButton.setVisibility(View.GONE);
        }else {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only playback pauses here; the ticker keeps reposting until onDestroyView.
        mVideoPlayer.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Ends the ticker's self-reposting chain; otherwise it would keep reading views after they
        // are gone.
        mHandler.removeCallbacks(mTimeRunnable);
    }

    /**
     * The current orientation decides the direction. Going back to portrait puts the player into
     * mPlayerLayout at full size and re-adds the prev/next overlay after it, so the overlay draws
     * on top. Going to landscape moves the player onto the window's decor view in immersive mode
     * and leaves the overlay out.
     */
    public void toggleFullScreen() {
        // The player is detached from whichever parent holds it, player frame or decor view,
        // because addView throws for a view that still has a parent.
        ViewGroup viewGroup = (ViewGroup) mVideoPlayer.getParent();
        viewGroup.removeView(mVideoPlayer);
        mPlayerLayout.removeView(mPreOrNextLayout);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoPlayer.setLayoutParams(params);
            mPlayerLayout.addView(mVideoPlayer);
            mPlayerLayout.addView(mPreOrNextLayout);
            mFullScreenBack.setVisibility(View.INVISIBLE);
            mFullScreen.setVisibility(View.VISIBLE);
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            // These are read before the requested rotation applies, so they are still portrait
            // values.
            int height = getScreenRealHeight(getActivity());
            int width = getScreenRealWidth(getActivity());
            // Read before the requested rotation applies: the landscape width is the real height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, width);
            mVideoPlayer.setLayoutParams(params);
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(mVideoPlayer);
            mFullScreenBack.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.INVISIBLE);
        }
    }

    private void downloadFile() {
        // Playback is paused so the progress dialog is not shown over a running clip.
        if (mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        }
        String[] str = mItemBean.getPath().split("/");
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Single-element lists, since DownloadUtil takes batches; the URL is built the same way as
        // in initData.
        urls.add(MstarCommand.IP + mItemBean.getName().replaceFirst("/", ""));
        names.add(str[str.length - 1]);
        String path = getContext().getExternalFilesDir(null).getAbsolutePath() + mLocalPath;
        // Type -1: the listener registers the file with the media store once it is saved.
        DownloadUtil.get().download(urls, path, names, new DownloadListener(), -1);
        mDownloadDialog.setMessage(str[str.length - 1]);
        mDownloadDialog.show();
    }

    /**
     * Success and failure post their view work through the download button's message queue rather
     * than touching most views directly.
     */
    private class DownloadListener implements DownloadUtil.OnDownloadListener {

        @Override
        public synchronized void onDownloadSuccess(File file) {
            mDownloadDialog.dismiss();
            mDownloadButton.post(() -> {
                mDownloadButton.setVisibility(View.GONE);
                ToastUtil.showLToast(getContext(), R.string.success);
                // Rerunning initData finds the new file, so video switches to the local copy and
                // sharing becomes possible.
                initData();
                if (mType == TYPE_PHOTO) {
                    AlbumNotifyHelper.insertImageToMediaStore(getContext(), mFilePath, System.currentTimeMillis());
                } else {
                    // The clip length is passed in milliseconds, taken from the item's seconds via
                    // clipMillis.
                    AlbumNotifyHelper.insertVideoToMediaStore(getContext(), mFilePath, System.currentTimeMillis(),
                            (long) clipMillis());
                }
            });
        }

        @Override
        public void onDownloading(String fileName, final int progress) {
            // Progress values are treated as percentages of a 100 maximum.
            mDownloadDialog.setMax(100);
            mDownloadDialog.setProgress(progress);
        }

        @Override
        public void onDownloadFailed(Exception e) {
            mDownloadDialog.dismiss();
            mDownloadButton.post(() -> ToastUtil.showLToast(getContext(), R.string.fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resultDeal(Message msg) {
        // Only array messages are handled; a delete reply carries "DelResult" at index 0 and its
        // outcome text at index 2, where containing "OK" means success.
        if (msg.getArrayMsg() == null)
            return;
        ArrayList<String> arrayMsg = msg.getArrayMsg();
        if (arrayMsg.get(0).equals("DelResult")) {
            boolean result = false;
            if (arrayMsg.get(2).contains("OK")) {
                result = true;
            }
            if (result) {
                ToastUtil.showToast(getContext(), getString(R.string.success));
            } else {
                ToastUtil.showToast(getContext(), getString(R.string.fail));
            }
            // The fragment closes whatever the outcome, and the item was already removed from the
            // list on confirm.
            FragmentHelper.popFragment();
        }
    }

    /**
     * The clip's length in milliseconds; getTime() gives it in seconds.
     */
    private double clipMillis() {
        // The time string is parsed as seconds: "12.5" gives 12500.0; a non-numeric string throws
        // NumberFormatException.
        return Double.parseDouble(mItemBean.getTime()) * 1000;
    }

    @SuppressLint("SimpleDateFormat")
    private String timeFormat(String second) {
        double s = Double.parseDouble(second) * 1000;
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(s);
    }

    /**
     * The ticker updates the label and bar only while playing; e.g. position 30000 ms of a 120 s
     * clip sets progress to 30000 / 120000 × 100 = 25.
     */
    private Runnable mTimeRunnable = new Runnable() {

        @Override
        public void run() {
            if (mVideoPlayer.isPlaying()) {
                int pos = mVideoPlayer.getCurPosition();
                mCurTime.setText(mDateFormat.format(pos));
                mSeekBar.setProgress((int) (pos / clipMillis()*100));
            }
            // This reposts itself every 800 ms until onDestroyView removes it, and it also does
            // so while playback is paused.
            mHandler.postDelayed(mTimeRunnable,800);
        }
    };
}
