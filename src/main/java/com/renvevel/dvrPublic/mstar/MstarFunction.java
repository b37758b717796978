/*
 * Drives the camera by building a request URL and passing it to MstarClient.sendCommand, which
 * returns at once; results arrive later as EventBus posts from DataParseUtil. The URL picks the
 * post: Config.cgi action=get, set or del calls come back as GetSettings, SetSettings or DelResult
 * Messages carrying the text after the first "property=". Dir and reardir calls come back as
 * parsed file lists. Action-less URLs, such as the setComm.cgi ones from getSetParamCommand, come
 * back as one-item Messages holding the whole reply. bindConfirm alone uses its own client and
 * turns a failed request into an event.
 */
package com.renvevel.dvrPublic.mstar;

import android.net.Uri;

import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.bean.DeviceTime;
import com.renvevel.dvrPublic.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * MStar功能调用类，只需要修改后面的参数即可改变对应功能
 */
public class MstarFunction implements DeviceFuctionInterface {
    private  final static String TAG = "MstarFunction";//LOG输出TAG

    private static int mMaxInteger = Integer.MAX_VALUE;

    public MstarFunction(){
        // init builds the shared MstarClient only once, yet sets CameraManager's connection flag
        // to true on every construction.
        MstarClient.init();
        LogUtil.d(TAG,"获取实例，防止MstarClient为空");
    }
    /**
     * 拍照
     */
    public void takePhoto() {
        // An action=set call, so the reply is posted as SetSettings with property text
        // "Video&value=capture", because everything after "property=" is kept.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Video&value=capture");
    }

    /**
     * 获取图片列表
     */
    public void getPhotoList(int startNum) {
        // A dir call whose reply is parsed as a file list; each request carries count=16 and
        // from=startNum, e.g. startNum 32 ends the URL with "count=16&from=32".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=dir&property=Picture&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取普通录像文件列表
     */
    public void getNormalList(int startNum) {
        // Same paging as getPhotoList; only the property differs (Normal here, Event below).
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=dir&property=Normal&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取事件录像列表
     */
    public void getEventList(int startNum) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=dir&property=Event&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取后摄照片列表
     */
    public void getRearPhotoList(int startNum) {
        // DataParseUtil matches reardir calls with their own test, since "action=reardir" does not
        // contain "action=dir"; they are still parsed as file lists.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=reardir&property=Picture&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取后摄普通文件列表
     */
    public void getRearNormalList(int startNum) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=reardir&property=Normal&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取后摄事件列表
     */
    public void getRearEventList(int startNum) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=reardir&property=Event&format=all&count=16&from=" + startNum);
    }

    /**
     * 获取Parking Mode 视频
     */
    public void getParkingList() {
        // Has no action parameter, so the reply is not parsed as a file list but posted whole in a
        // one-item Message.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/getAllVideoInfo.cgi?&-type=PARKING");
    }

    /**
     * 获取wifi 名称和密码
     */
    public void getWifiInfo() {
        // With two property parameters the posted property text is
        // "Net.WIFI_AP.SSID&property=Net.WIFI_AP.CryptoKey", and the posted value is the reply
        // after its first "=" with newlines removed.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=Net.WIFI_AP.SSID&property=Net.WIFI_AP.CryptoKey");
    }

    /**
     * 设置Wifi SSID
     */
    public void setWifiSsid(String ssid) {

    }

    /**
     * 设置Wifi密码
     */
    public void setWifiPassword(String pwd) {
        // The password is encoded, so that characters such as "&", "#" or "+" reach the camera.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/setWifi.cgi?&-wifikey=" + Uri.encode(pwd));
    }

    /**
     * 重置设备到出场设置
     */
    public void resetDeviceFactory() {
        // Posted back as SetSettings with property text "FactoryReset&value=Camera".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=FactoryReset&value=Camera");
    }

    /**
     * 获取SD卡存储空间信息
     */
    public void getSdcardInfo() {
        // Action-less, so the storage reply reaches subscribers unparsed in a one-item Message.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/getSDInfo.cgi?");
    }

    /**
     * 删除文件
     */
    public void sendDeleteFile(String fileName) {
        // DEL_SETTING carries action=del, so the reply is posted as DelResult with the file name,
        // as given, for property text.
        MstarClient.sendCommand(MstarCommand.DEL_SETTING + fileName);
    }

    /**
     * 格式SD卡
     */
    public void formatSdcard() {
        // Posted back as SetSettings with property text "SD0&value=format".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=SD0&value=format");
    }

    /**
     * 设置视频长度
     */
    public void setVideoLength(String eventVideoLength) {
        // Sent straight to Config.cgi, so the reply comes back as SetSettings with property text
        // "Camera.Menu.VideoClipTime&value=" plus the length.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Menu.VideoClipTime&value=" + eventVideoLength);
    }

    /**
     * 设置视频分辨率
     */
    public void setVideoResolution(String resolutionSize) {
        // Goes through setComm.cgi: "1080P" gives "...setComm.cgi?&-type=Resolution&-value=1080P",
        // which has no action parameter, so the reply is posted whole.
        MstarClient.sendCommand(getSetParamCommand("Resolution",resolutionSize));
    }

    /**
     * 设置声音大小
     */
    public void setVolume(String volumeLev) {
        // Same setComm.cgi form, with type SpkVol.
        MstarClient.sendCommand(getSetParamCommand("SpkVol",volumeLev));
    }

    /**
     * 设置麦克风开关
     */
    public void setMicrophone(Boolean switchState) {
        // true sends "unmute" and false "mute"; a null Boolean throws NullPointerException when
        // unboxed.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Video&value=" + (switchState ? "unmute" : "mute"));
    }

    @Override
    public void enterPlayback() {
        // Reply posted as SetSettings with property text "Playback&value=enter"; exitPlayback
        // below differs only in "exit".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Playback&value=enter");
    }

    @Override
    public void exitPlayback() {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Playback&value=exit");
    }

    /**
     * 重启设备网络
     */
    @Override
    public void reboot() {
        // Sets property Net to value reset; posted back as SetSettings with property text
        // "Net&value=reset".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Net&value=reset");
    }

    /**
     * 切换前摄
     */
    public void switchFrontStream() {
        // Front and rear switching write the same property with value front or rear; getLiveCamId
        // reads it back as a GetSettings Message.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Preview.Source.1.Camid&value=front");
    }

    /**
     * 切换后摄
     */
    public void switchRearStream() {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Preview.Source.1.Camid&value=rear");
    }

    /**
     * 获取当前预览的摄像头ID
     */
    public void getLiveCamId() {
        // The reply's text after its first "=" becomes the posted value.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.Source.1.Camid");
    }

    /**
     * 获取当前录制状态
     */
    public void getRecordingStatus() {
        // Posted as GetSettings with property text "Camera.Preview.MJPEG.status".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status");
    }

    /**
     * 设备WIFI和密码
     */
    public void setSsidPwd(String ssid, String pwd) {
        // The posted property text is everything after the first "property=", i.e. the encoded
        // SSID value plus the whole CryptoKey part.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Net.WIFI_AP.SSID&value="
                + Uri.encode(ssid) + "&property=Net.WIFI_AP.CryptoKey&value=" + Uri.encode(pwd));
    }

    /***
     * 设备时间
     * @param deviceTime （年/月/日/时/分/秒）
     */
    @Override
    public void setDeviceTime(DeviceTime deviceTime) {
        // Whatever deviceTime.getTime() returns is appended as is; a null deviceTime throws
        // NullPointerException before anything is sent.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=" + deviceTime.getTime());
    }

    /**
     * 设置语言
     */
    public void setLanguage(String language) {
        MstarClient.sendCommand(getSetParamCommand("Language",language));
    }

    /**
     * 设置语音控制
     */
    public void setVoiceControl(boolean flag) {
        // Booleans become "ON" or "OFF": true gives "&-type=Speech&-value=ON"; PowerOnWifi,
        // BootSound and WDR below map the same way.
        MstarClient.sendCommand(getSetParamCommand("Speech",flag?"ON":"OFF"));
    }

    /**
     * 设置Wifi开关
     */
    public void setWifiOnOff(boolean flag) {
        MstarClient.sendCommand(getSetParamCommand("PowerOnWifi",flag?"ON":"OFF"));
    }

    /**
     * 设置开机声音
     */
    public void setBootSound(boolean flag) {
        MstarClient.sendCommand(getSetParamCommand("BootSound",flag?"ON":"OFF"));
    }

    /**
     * 设置水印
     */
    public void setWatermark(String watermark) {
        // Unlike the setComm.cgi setters, Config.cgi setters such as this one get their replies
        // back as SetSettings Messages.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Menu.TimeStamp&value="+watermark);
    }

    /**
     * 设置视频质量
     */
    public void setQuality(String quality) {
        MstarClient.sendCommand(getSetParamCommand("ImageQuality",quality));
    }

    /**
     * 设置g-sensor紧急事件录像灵敏度
     */
    public void setEmergencyLev(String emergencyLev) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Menu.GSensor&value="+emergencyLev);
    }

    /**
     * 设置智能监视是否启用
     */
    public void setAdas(String adas) {
        // adas is passed as given rather than mapped from a boolean.
        MstarClient.sendCommand(getSetParamCommand("ADAS",adas));
    }

    /**
     * 设置停车监控等级
     */
    public void setParkingLev(String lingLev) {
        MstarClient.sendCommand(getSetParamCommand("ParkingLev",lingLev));
    }

    /**
     * 设置车机设备LCD屏幕自动关闭时长
     */
    public void setAutoShutdown(String autoShutdown) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Menu.LCDPower&value="+autoShutdown);
    }

    /**
     * 静止录像间隔
     */
    public void setParkingTimeLapse(String parkingTimeLapse) {
        MstarClient.sendCommand(getSetParamCommand("ParkingTimeLapse",parkingTimeLapse));
    }

    /**
     * 行车录像间隔
     */
    public void setDrivingTimeLapse(String drivingTimeLapse) {
        MstarClient.sendCommand(getSetParamCommand("DrivingTimeLapse",drivingTimeLapse));
    }

    /**
     * 设置wdr
     */
    public void setWdr(boolean flag) {
        MstarClient.sendCommand(getSetParamCommand("WDR",flag?"ON":"OFF"));
    }

    /**
     * 设置时间格式
     */
    public void setTimeFormat(String timeFormat) {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Camera.Menu.TimeFormat&value="+timeFormat);
    }

    /**
     * 设置曝光参数
     */
    public void setEv(String ev) {
        // Exposure is a bare property name, so the posted property text is "Exposure&value=" plus
        // ev.
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=set&property=Exposure&value="+ev);
    }

    /**
     * 事件性录制
     */
    public void recordEvent() {

    }

    /**
     * 获取当前设置的值
     *
     * @param paramName 值名称
     */
    public void getSettingsValue(String paramName) {
        // The posted property text is paramName itself, e.g. "Camera.Menu.FWversion" as sent by
        // getFirmwareVersion, paired with the reply text after its first "=".
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=" + paramName);
    }

    /**
     * 停止录制
     */
    public void stopRecord() {

    }

    /**
     * 获取固件版本号
     */
    @Override
    public void getFirmwareVersion() {
        MstarClient.sendCommand("http://192.72.1.1/cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion");
    }

    /**
     * 发送升级包信息
     */
    @Override
    public void pushUpdateInformation(String model, String softVersion, int pktLen,String md5) {
        // Each parameter starts with "&-", e.g. model A, version 1.0, pktLen 1024, md5 abc give
        // "&-model=A&-softversion=1.0&-pktlen=1024&-md5=abc".
        MstarClient.sendCommand(MstarCommand.OTA_UPDATE_INFORMATION + "&-model=" + model + "&-softversion=" + softVersion
        +"&-pktlen="+pktLen+"&-md5="+md5);
    }

    /**
     * 取消升级
     */
    @Override
    public void closeUpdate() {
        // CLOSE_OTA_UPDATE has no action parameter, so the reply is posted whole.
        MstarClient.sendCommand(MstarCommand.CLOSE_OTA_UPDATE);
    }

    /**
     * 获取设置参数的方法
     */
    public static String getSetParamCommand(String name, String param) {
        /**
         *  "&-type=xx&-value=xxx" 构成,如("Resolution","1080P")
         * */
        return MstarCommand.SET_GENERAL_PARAM + "&-type=" + name + "&-value=" + param;
    }


/*******************************************绑定设备相关***************************************************************************************************************************************/
    /**
     * 绑定并获取绑定设备的deviceId
     * @param macAddress
     */
    @Override
    public void bindDevice(String macAddress) {
        // The MAC address is appended after "&-macaddr="; with no action parameter the reply is
        // posted whole in a one-item Message.
        MstarClient.sendCommand(MstarCommand.BIND_DEVICE + macAddress);
    }

    /**
     * 绑定确定
     * @param deviceId
     */
    @Override
    public void bindConfirm(String deviceId) {
        // A fresh client per call with a 31000 ms (31 s) connect timeout, instead of the shared
        // MstarClient one; its other settings are OkHttp defaults.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(31000, TimeUnit.MILLISECONDS).build();
        final Request request = new Request.Builder()
                .url(MstarCommand.BIND_CONFIRM + deviceId)
                .build();
        final Call call = okHttpClient.newCall(request);
        // Asynchronous like sendCommand, but the callbacks call DataParseUtil.postSettingResult
        // directly, skipping URL-based routing.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is posted as a one-item Message.
                DataParseUtil.postSettingResult(response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike sendCommand, a failed request still posts an event carrying the literal
                // "failure", so subscribers hear back either way.
                DataParseUtil.postSettingResult("failure");
            }
        });
    }

    /**
     * 登录设备注册
     * @param deviceId
     * @param status 操作类型
     * @param thisDeviceId 此手机deviceId
     */
    @Override
    public void loginDevice(String deviceId, String status, String thisDeviceId) {
        // status fills -operation, thisDeviceId fills -ip and deviceId fills -macaddr, e.g. ("d1",
        // "login", "p1") gives "&-operation=login&-ip=p1&-macaddr=d1".
        MstarClient.sendCommand(MstarCommand.LOGIN_DEVICE + "&-operation=" + status + "&-ip=" + thisDeviceId + "&-macaddr=" + deviceId);
    }

    /**
     * 删除设备的bind
     */
    @Override
    public void deleteDevice() {
        // Sent unchanged; the action-less reply is posted whole.
        MstarClient.sendCommand(MstarCommand.DELETE_DEVICE);
    }

    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public void getAllSetting() {

    }

    @Override
    public void getVideoThumb(String fileName) {

    }
}
