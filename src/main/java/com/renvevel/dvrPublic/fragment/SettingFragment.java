/*
 * Shows the DVR's settings and sends changes to it through the platform object from
 * PlatformManager. On each onResume, if a DVR is connected, it registers with EventBus and asks
 * for seven settings by key. The replies arrive as Message posts on the main thread, are
 * dispatched by key in SettingResultDeal, and set the switches, radio groups and exposure bar. The
 * radio groups get their change listeners only in the init methods that handle those replies, and
 * initEv fills the EV list, so these controls send nothing before the first reply. Switch clicks,
 * the seek bar and the confirm dialogs call the platform setters directly, and each set reply seen
 * while resumed shows a success or failure toast.
 */
package com.renvevel.dvrPublic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.bean.DeviceTime;
import com.renvevel.dvrPublic.manager.FragmentHelper;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.DialogUtils;
import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.NetUtils;
import com.renvevel.dvrPublic.util.ToastUtil;
import com.renvevel.dvrPublic.widget.SettingItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private SettingItemView mMicRecItem;
    private SettingItemView mAboutItem;
    private SettingItemView mWifiItem;
    private SettingItemView mResetItem;
    private SettingItemView mSyncTimeItem;
    private SettingItemView mTimeStampItem;
    private SettingItemView mFormatSdcardItem;

    private RadioGroup mGSenorGroup;
    private RadioGroup mRecordTimeGroup;
    private RadioGroup mLcdPowerGroup;
    private RadioGroup mDateFormatGroup;


    private SeekBar mSeekBar;//调节光强

    /**
     * Exposure values in seek-bar order, so a progress value is an index into this list; it stays
     * empty until initEv runs on the first EV reply.
     */
    private List mEvList = new ArrayList();

    /**
     * One platform object, fetched when the fragment is created, carries every get and set request
     * this fragment sends to the device.
     */
    private DeviceFuctionInterface mPlatform = PlatformManager.getPlatformInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views and the click and seek listeners; the radio groups are left without
     * listeners here, since those are attached once the device reports each value.
     */
    private void initView(View view) {
        mMicRecItem = view.findViewById(R.id.mic_rec_item);
        mTimeStampItem = view.findViewById(R.id.time_stamp);
        mSyncTimeItem = view.findViewById(R.id.sync_item);
        mWifiItem = view.findViewById(R.id.wifi_item);
        mResetItem = view.findViewById(R.id.reset_item);
        mAboutItem = view.findViewById(R.id.about_item);
        mFormatSdcardItem = view.findViewById(R.id.sdcard_format);

        mGSenorGroup = view.findViewById(R.id.rg_gsensor);
        mRecordTimeGroup = view.findViewById(R.id.rg_recordTime);//间隔录像 时间段 设置
        mLcdPowerGroup = view.findViewById(R.id.rg_autoPower);//LCD息屏
        mDateFormatGroup = view.findViewById(R.id.rg_date_format);//时间格式

        mSeekBar = view.findViewById(R.id.exposure_seek_bar);//调节光强

        mMicRecItem.setOnClickListener(this);
        mTimeStampItem.setOnClickListener(this);
        mSyncTimeItem.setOnClickListener(this);
        mWifiItem.setOnClickListener(this);
        mResetItem.setOnClickListener(this);
        mAboutItem.setOnClickListener(this);
        mFormatSdcardItem.setOnClickListener(this);
        // Only onStopTrackingTouch sends anything, so dragging sends one EV request when the
        // finger lifts, not one per progress step.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The entry at the current progress is sent as a string. For example, progress 6
                // sends "EV0" and progress 12 sends "EVP200". Before the EV reply the list is
                // empty and nothing is sent.
                if (mEvList.isEmpty()) return;
                mPlatform.setEv(mEvList.get(mSeekBar.getProgress()) + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Checking the connection once here means a disconnected device gives a single toast instead
     * of one from each of the seven getters below.
     */
    private void getAllSettings() {
        if(!isConnectedDVR()) return;
        getMuteStatus();//录音开关
        getVideoRecordLength();//间隔录像
        getGSensor();//碰撞感应
        getLCDPower();//LCD电源
        getDateStamp();//时间戳
        getDateFormat();//时间格式
        getEV();//调节光强
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means device replies are handled only
        // while this fragment is resumed, so replies to the requests below must arrive before it
        // pauses.
        EventBus.getDefault().register(this);
        ((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.setting_fragment_title));
        getAllSettings();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mic_rec_item) {
            if (isConnectedDVR()) {
                // The switch is flipped in the UI before the request is sent, and nothing here
                // reverts it; the device's answer arrives later as a SetSettings message and only
                // shows a toast.
                boolean status = !mMicRecItem.getSwitchStatus();
                mMicRecItem.setSwitchStatus(status);
                mPlatform.setMicrophone(status);
            }
        } else if (v.getId() == R.id.time_stamp) {
            if (isConnectedDVR()) {
                boolean status = !mTimeStampItem.getSwitchStatus();
                mTimeStampItem.setSwitchStatus(status);
                // The device takes the time stamp as the text "ON" or "OFF" instead of a boolean.
                String on = "";
                if (status)
                    on = "ON";
                else
                    on = "OFF";
                mPlatform.setWatermark(on);
            }
        } else if (v.getId() == R.id.about_item) {
            FragmentHelper.switchFragment(new AboutFragment(), FragmentHelper.FADE, "about");
        } else if (v.getId() == R.id.sdcard_format) {
            if (isConnectedDVR()) {
                // Formatting, factory reset and time sync only run from the dialog's confirm
                // callback, so a cancelled dialog sends nothing.
                new DialogUtils(getContext(), getString(R.string.sdcard_format_tips), true, getString(R.string.sdcard_format), () -> mPlatform.formatSdcard()).show();
            }
        } else if (v.getId() == R.id.wifi_item) {
            if (isConnectedDVR()) {
                FragmentHelper.switchFragment(new WifiSettingFragment(), FragmentHelper.FADE, "wifiSetting");
            }
        } else if (v.getId() == R.id.reset_item) {
            if(isConnectedDVR()) {
                new DialogUtils(getContext(), getString(R.string.factory_reset_message), true, getString(R.string.factory_reset), () -> mPlatform.resetDeviceFactory()).show();
            }
        } else if (v.getId() == R.id.sync_item) {
            if (isConnectedDVR()) {//DVR同步时间按钮
                new DialogUtils(getContext(), getString(R.string.synchronization_time_message), true, getString(R.string.synchronization_time), () -> {
                    DeviceTime deviceTime = new DeviceTime();
                    // Non-letter characters in a SimpleDateFormat pattern are copied as they are,
                    // so year, month, day, hour and minute are each followed by the literal text
                    // "%24", and no seconds are sent.
                    deviceTime.setTime(new SimpleDateFormat("yyyy%24MM%24dd%24HH%24mm%24").format(new Date()));//设置DeviceTime对象，传时间
                    mPlatform.setDeviceTime(deviceTime);//执行时间同步
                }).show();
            }
        }
    }

    /**
     * Runs on the main thread because it updates views; the list carries the request type at index
     * 0, the setting key at index 1 and the value or result at index 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SettingResultDeal(Message msg) {
        if (msg.getArrayMsg() == null) return;
        ArrayList<String> list = msg.getArrayMsg();
        // A GetSettings reply is routed by its key to the matching control, and a key with no case
        // here is ignored.
        if (list.get(0).equals("GetSettings")) {
            switch (list.get(1)) {//string类型的switch语句
                case "Camera.Menu.MuteStatus": {
                    if ("ON".equals(list.get(2)))//服务器返回的录音开关状态
                        mMicRecItem.setSwitchStatus(true);
                    else
                        mMicRecItem.setSwitchStatus(false);
                    break;
                }
                case "Camera.Menu.GSensor": {
                    initSensor(list.get(2));//服务器返回的碰撞感应档位
                    break;
                }
                case "Camera.Menu.LCDPower": {
                    initLCDPower(list.get(2));//服务器返回的LCD电源档位
                    break;
                }
                case "Camera.Menu.VideoClipTime": {
                    initVideoLength(list.get(2));//服务器返回的间隔录像档位
                    break;
                }
                case "Camera.Menu.EV": {
                    initEv(list.get(2));//服务器返回的课调节光强档位
                    break;
                }
                case "Camera.Menu.TimeStamp": {
                    if ("ON".equals(list.get(2)))//服务器返回的时间戳开关
                        mTimeStampItem.setSwitchStatus(true);
                    else
                        mTimeStampItem.setSwitchStatus(false);
                    break;
                }
                case "Camera.Menu.TimeFormat": {
                    initTimeFormat(list.get(2));//服务器返回的时间格式代码
                    break;
                }
            }
        } else if (list.get(0).equals("SetSettings")) {
            // Any SetSettings reply gives a toast, whichever setting it answers, and success is
            // judged by the result text containing "OK".
            if (list.get(2).contains("OK")) {
                ToastUtil.showToast(getContext(), getString(R.string.success));
            } else {
                ToastUtil.showToast(getContext(), getString(R.string.fail));
            }
        }
    }

    /**
     * Adds all thirteen entries, then moves the bar to the reported value; for example a reply of
     * "EVP033" is found at index 7, so the bar shows progress 7.
     */
    private void initEv(String s) {
        mEvList.add("EVN200");
        mEvList.add("EVN167");//N代表负数
        mEvList.add("EVN133");
        mEvList.add("EVN100");
        mEvList.add("EVN067");
        mEvList.add("EVN033");
        mEvList.add("EV0");
        mEvList.add("EVP033");
        mEvList.add("EVP067");
        mEvList.add("EVP100");
        mEvList.add("EVP133");
        mEvList.add("EVP167");
        mEvList.add("EVP200");
        // indexOf returns the first matching entry, and returns -1 for a value that is not in the
        // list.
        mSeekBar.setProgress(mEvList.indexOf(s));
    }

    /**
     * Reply codes map to radio buttons as YMD, MDY and DMY, and the same codes are sent back when
     * the user picks a button.
     */
    private void initTimeFormat(String s) {
        if (s.equals("YMD")) {
            mDateFormatGroup.check(R.id.date_format_ymd);
        } else if (s.equals("MDY")) {
            mDateFormatGroup.check(R.id.date_format_mdy);
        } else if (s.equals("DMY")) {
            mDateFormatGroup.check(R.id.date_format_dmy);
        }
        // The listener is attached after check, so on the first reply restoring the device's
        // format does not send it back as a change.
        mDateFormatGroup.setOnCheckedChangeListener((group, checkId) -> {
            switch (checkId) {
                case R.id.date_format_ymd:
                    setDateFormat("YMD");
                    break;
                case R.id.date_format_dmy:
                    setDateFormat("DMY");
                    break;
                case R.id.date_format_mdy:
                    setDateFormat("MDY");
                    break;
            }
        });
    }

    /**
     * Clip length codes are 1MIN, 3MIN and 5MIN; an unknown code leaves the group's current
     * selection as it is.
     */
    private void initVideoLength(String s) {
        if (s.equals("5MIN")) {
            mRecordTimeGroup.check(R.id.record_time_5min);
        } else if (s.equals("1MIN")) {
            mRecordTimeGroup.check(R.id.record_time_1min);
        } else if (s.equals("3MIN")) {
            mRecordTimeGroup.check(R.id.record_time_3min);
        }
        mRecordTimeGroup.setOnCheckedChangeListener((group, checkId) -> {
            switch (checkId) {
                case R.id.record_time_5min:
                    setVideoRecordLength("5MIN");
                    break;
                case R.id.record_time_1min:
                    setVideoRecordLength("1MIN");
                    break;
                case R.id.record_time_3min:
                    setVideoRecordLength("3MIN");
                    break;
            }
        });
    }

    /**
     * The code "ON" is shown as the auto-shut-off button, and choosing that button sends "ON"
     * back, so the mapping holds in both directions.
     */
    private void initLCDPower(String s) {
        if (s.equals("7SEC")) {
            mLcdPowerGroup.check(R.id.auto_shut_7sec);
        } else if (s.equals("1MIN")) {
            mLcdPowerGroup.check(R.id.auto_shut_1min);
        } else if (s.equals("3MIN")) {
            mLcdPowerGroup.check(R.id.auto_shut_3min);
        } else if (s.equals("ON")) {
            mLcdPowerGroup.check(R.id.auto_shut_off);
        }
        mLcdPowerGroup.setOnCheckedChangeListener((group, checkId) -> {
            switch (checkId) {
                case R.id.auto_shut_7sec:
                    setLCDPower("7SEC");
                    break;
                case R.id.auto_shut_1min:
                    setLCDPower("1MIN");
                    break;
                case R.id.auto_shut_3min:
                    setLCDPower("3MIN");
                    break;
                case R.id.auto_shut_off:
                    setLCDPower("ON");
                    break;
            }
        });
    }

    /**
     * Sensitivity is inverted: LEVEL0 is the high button and LEVEL4 the low one, so a change here
     * must keep both this mapping and the listener below in step.
     */
    private void initSensor(String s) {
        if (s.equals("LEVEL0")) {
            mGSenorGroup.check(R.id.gsensor_high);
        } else if (s.equals("LEVEL2")) {
            mGSenorGroup.check(R.id.gsensor_mid);
        } else if (s.equals("LEVEL4")) {
            mGSenorGroup.check(R.id.gsensor_low);
        } else if (s.equals("OFF")) {
            mGSenorGroup.check(R.id.gsensor_off);
        }
        mGSenorGroup.setOnCheckedChangeListener((group, checkId) -> {
            switch (checkId) {
                case R.id.gsensor_high:
                    setGSensor("LEVEL0");
                    break;
                case R.id.gsensor_mid:
                    setGSensor("LEVEL2");
                    break;
                case R.id.gsensor_low:
                    setGSensor("LEVEL4");
                    break;
                case R.id.gsensor_off:
                    setGSensor("OFF");
                    break;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the bus never holds this fragment while it
        // is paused.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows a toast as a side effect whenever it returns false, so each caller that fails this
     * check makes the user see one message.
     */
    private boolean isConnectedDVR() {
        if (!NetUtils.isConnectedDVR(getActivity())) {//如果没有连接DVR，弹出Toast提示
            ToastUtil.showToast(getContext(), getString(R.string.tip_dvr_not_connect));
            return false;
        }
        return true;//连接了，返回true
    }

    /**
     * 跟设备交互的方法
     */
    public void getGSensor() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.GSensor");
        }
    }

    public void getEV() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.EV");
        }
    }

    public void getMotionDetection() {
    }

    public void getVideoRecordLength() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.VideoClipTime");
        }
    }

    public void getDateStamp() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.TimeStamp");
        }
    }

    public void getLCDPower() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.LCDPower");
        }
    }

    public void getDateFormat() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.TimeFormat");
        }
    }

    /**
     * The G-sensor level is sent through the platform's emergency-level setter, using the same
     * codes that initSensor reads.
     */
    public void setGSensor(String status) {
        if (isConnectedDVR()) {
            mPlatform.setEmergencyLev(status);
        }
    }

    public void setMotionDetection() {

    }

    public void setLCDPower(String status) {
        if (isConnectedDVR()) {
            mPlatform.setAutoShutdown(status);
        }
    }

    public void setDateFormat(String status) {
        if (isConnectedDVR()) {
            mPlatform.setTimeFormat(status);
        }
    }

    public void setVideoRecordLength(String status) {
        if (isConnectedDVR()) {
            mPlatform.setVideoLength(status);
        }
    }

    public void getMuteStatus() {
        if (isConnectedDVR()) {
            mPlatform.getSettingsValue("Camera.Menu.MuteStatus");
        }
    }
}
