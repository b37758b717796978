/*
 * Shows the dashcam's live stream, switches it between front and rear camera, takes photos and
 * toggles a landscape full-screen mode. On resume with a DVR connection it asks the platform for
 * the live camera id. The Camid reply sets mCameraId and asks for the recording status. The status
 * reply either starts RTSP playback or schedules another status query five seconds later. Replies
 * arrive over EventBus as Message objects on the main thread, so they are handled only between
 * onResume and onPause; onPause also pauses the player and drops a pending status check.
 */
package com.renvevel.dvrPublic.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.NetUtils;
import com.renvevel.dvrPublic.util.ToastUtil;
import com.renvevel.dvrPublic.widget.VideoPlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewFragment extends Fragment{
    private FrameLayout mPlayerLayout;
    private VideoPlayerView mVideoPlayer;
    private View mView;
    /**
     * Bound to the looper of the thread that constructs the fragment, so every delayed runnable
     * below runs there.
     */
    private Handler mHandler = new Handler();

    private ImageView mChangeCamera;
    private ImageButton mTakePhotoLayout;
    private TextView mConnectTips;

    private ImageButton mFullScreen, mFullScreenBack;

    private int mCameraId; //0 -> front, 1 -> rear

    /**
     * Kept as a single instance so onPause can remove it from mHandler by reference. Each run asks
     * for the recording status again, and that reply comes back to SettingResultDeal.
     */
    private Runnable mCheckStatusRunnable = () -> PlatformManager.getPlatformInstance().getRecordingStatus();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_preview, container, false);

        mConnectTips = mView.findViewById(R.id.tv_connectTip);
        mPlayerLayout = mView.findViewById(R.id.player_frame);
        // Looked up once per view: in full screen the player sits in the decor view, outside mView.
        mVideoPlayer = mView.findViewById(R.id.video_player);
        mFullScreen = mView.findViewById(R.id.full_screen);
        mFullScreenBack = mView.findViewById(R.id.fullscreen_back);
        mChangeCamera = mView.findViewById(R.id.change_camera);

        // Shown on creation; onResume hides it again when no DVR connection is found.
        mChangeCamera.setVisibility(View.VISIBLE);
        mChangeCamera.setOnClickListener((v)-> {
            changeCamera();
        });
        mTakePhotoLayout = mView.findViewById(R.id.take_photo);
        mTakePhotoLayout.setOnClickListener((v)->{
            // When not connected, isConnectedDVR shows a toast and returns false, so no photo
            // command is sent. The result comes back as a SetSettings "Video&value=capture"
            // message.
            if(isConnectedDVR()){
                PlatformManager.getPlatformInstance().takePhoto();
            }
        });

        mFullScreen.setOnClickListener(view -> toggleFullScreen());
        mFullScreenBack.setOnClickListener(view -> toggleFullScreen());

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView title = getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.preview_fragment_title));
        // Registration must come before the getLiveCamId request below, or its reply could arrive
        // while this fragment isn't subscribed.
        EventBus.getDefault().register(this);  //register setting message receive
        getActivity().findViewById(R.id.edit_button).setVisibility(View.GONE);
        if (NetUtils.isConnectedDVR(getContext())) {
            mChangeCamera.setVisibility(View.VISIBLE);
            // Starts the chain: the Camid reply leads to a status query, which leads to playback
            // or a timed retry.
            PlatformManager.getPlatformInstance().getLiveCamId();
            mConnectTips.setVisibility(View.GONE);
        } else {
            mChangeCamera.setVisibility(View.GONE);
            mConnectTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        mVideoPlayer.pause();
        mHandler.removeCallbacks(mCheckStatusRunnable);
    }

    public void toggleFullScreen() {
        // A view can have only one parent, so the player is taken out of whichever holder has it:
        // mPlayerLayout in portrait, the decor view in full screen.
        ViewGroup parent = (ViewGroup) mVideoPlayer.getParent();
        parent.removeView(mVideoPlayer);

        // The current orientation decides the direction. Landscape means full screen is on and is
        // being left; any other value enters it.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoPlayer.setLayoutParams(layoutParams);
            mPlayerLayout.addView(mVideoPlayer);
            mFullScreenBack.setVisibility(View.INVISIBLE);
            mFullScreen.setVisibility(View.VISIBLE);
            // Setting only LAYOUT_STABLE clears the hide-navigation, fullscreen and immersive
            // flags set on entering.
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

            // The sizes are read now, before the requested rotation applies, so the landscape width
            // is the display's real y and the height its real x. A 1080x2340 portrait display gives
            // 2340 wide and 1080 high.
            int screenWidthReal = getScreenRealHeight(getActivity());
            int screenHeightReal = getScreenRealWidth(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    screenWidthReal,
                    screenHeightReal);
            mVideoPlayer.setLayoutParams(layoutParams);
            // The player is added to the window's decor view rather than mView, so it covers the
            // whole window instead of staying inside the fragment's layout.
            ViewGroup content = (ViewGroup) getActivity().getWindow().getDecorView();
            content.addView(mVideoPlayer);

            mFullScreenBack.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when the back press was used to leave landscape full screen, and false
     * otherwise so the press can be handled elsewhere.
     */
    public boolean onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullScreen();
            return true;
        } else {
            return false;
        }
    }

    /**
     * On API 19 and above, getRealSize gives the full display width including system bars; older
     * versions fall back to getSize, which reports only the app's area.
     */
    public int getScreenRealWidth(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.x;
    }

    /**
     * Same lookup as getScreenRealWidth, but returns the y size.
     */
    public int getScreenRealHeight(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.y;
    }

    private void changeCamera() {
        // mCameraId holds the last camera the DVR reported, so the request asks for the other one:
        // 0 switches to rear and any other value to front. Before any reply it is 0, so the first
        // tap asks for rear.
        if(mCameraId == 0){
            PlatformManager.getPlatformInstance().switchRearStream();
        }else{
            PlatformManager.getPlatformInstance().switchFrontStream();
        }
        //query the live camera again 200ms after switching
        mHandler.postDelayed(()-> PlatformManager.getPlatformInstance().getLiveCamId(),200);
    }

    /**
     * Handles DVR replies whose array holds the command at index 0, the setting key at 1 and the
     * value at 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SettingResultDeal(Message msg) {
        if (msg.getArrayMsg() == null) {
            return;
        }

        ArrayList<String> msgs = msg.getArrayMsg();

        if (msgs.get(0).equals("GetSettings")) {
            switch (msgs.get(1)) {
                case "Camera.Preview.MJPEG.status":
                    String result = msgs.get(2);
                    // Keeps what follows "record" plus one separator character. For a value ending
                    // in record:Recording the rest is Recording. If "record" is absent, indexOf
                    // gives -1 and the cut starts at index 5.
                    result = result.substring(result.indexOf("record") + "record".length() + 1);
                    if (!result.equals("Recording")) {
                        // Not recording yet, so the status is checked again in five seconds. That
                        // reply lands here, and the check repeats until recording starts or
                        // onPause removes it.
                        mHandler.postDelayed(mCheckStatusRunnable, 5000);
                    } else {
                        mVideoPlayer.play(PlatformManager.getRtspUrl(), true);
                        mChangeCamera.setVisibility(View.VISIBLE);
                    }
                    break;
                case "Camera.Preview.Source.1.Camid":
                    // A value other than front or rear leaves mCameraId unchanged, but the
                    // recording status is still requested.
                    if(msgs.get(2).equals("front")){
                        mCameraId = 0;
                    }else if(msgs.get(2).equals("rear")){
                        mCameraId = 1;
                    }
                    PlatformManager.getPlatformInstance().getRecordingStatus();
                    break;
            }
        }else if(msgs.get(0).equals("SetSettings")){
            switch (msgs.get(1)){
                case "Video&value=capture":
                    // A capture reply counts as success only if its value contains OK.
                    if(msgs.get(2).contains("OK")){
                        ToastUtil.showToast(getContext(), getString(R.string.take_photo_success_tips));
                    }else{
                        ToastUtil.showToast(getContext(), getString(R.string.take_photo_fail_tips));
                    }
                    break;
            }
        }
    }

    private boolean isConnectedDVR(){
        // Checks the connection each time it is called, and also informs the user when the check
        // fails.
        if(!NetUtils.isConnectedDVR(getActivity())){
            ToastUtil.showToast(getContext(), getString(R.string.tip_dvr_not_connect));
            return false;
        }
        return true;
    }
}
