/*
 * Implements the device-function interface for this camera by turning each supported call into a
 * command string from AmbaCommand and writing it through AmbaClient. Each call returns right after
 * the write. Results come back asynchronously. CommandHandler passes every reply to JsonParseUtil,
 * which stores values in CameraManager or posts EventBus messages. Constructing an instance calls
 * AmbaClient.init, so the static bootstrap exists before connect is used. Calls that have no
 * command here have empty bodies.
 */
package com.renvevel.dvrPublic.amba;

import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.bean.DeviceTime;
import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.util.LogUtil;

/**
 * Function implementation class
 *
 */
public class AmbaFunction implements DeviceFuctionInterface {

    /**
     * AmbaClient.connect uses the static bootstrap, which only init creates, so building this
     * object first prevents a null bootstrap there.
     */
    public AmbaFunction() {
        // Init client, prevent AmbaClient being null
        AmbaClient.init();
        LogUtil.d("MYZ", "获取实例，防止AmbaClient为空");
    }

    @Override
    public void loginDevice(String deviceId, String status, String thisDeviceId) {
        // do nothing
    }

    @Override
    public void bindDevice(String deviceId) {
        // do nothing
    }

    @Override
    public void bindConfirm(String deviceId) {
        // do nothing
    }

    @Override
    public void deleteDevice() {
        // do nothing
    }

    @Override
    public void pushUpdateInformation(String model, String softVersion, int pktLen, String md5) {

    }

    @Override
    public void connect() {
        // Returns at once; token request and heartbeat start later in
        // CommandHandler.channelConnected.
        AmbaClient.connect();
    }

    @Override
    public void disconnect() {
        // The stop-session command is sent while the channel is still set, then the heartbeat
        // stops. Last, the token is cleared so initToken accepts the next session's token. The
        // socket itself stays open; AmbaClient.disconnect is what closes it.
        AmbaClient.sendCommand(AmbaCommand.sendStopSession());
        AmbaClient.closeHeartBeat();
        CameraManager.setToken(null);
    }

    @Override
    public void setSsidPwd(String ssidName, String Pwd) {
        // do nothing
    }

    @Override
    public void takePhoto() {
        // Commands read the token when built, so one sent before the session reply arrives carries
        // a null token.
        AmbaClient.sendCommand(AmbaCommand.sendTakePhoto());
    }

    @Override
    public void stopRecord() {
        AmbaClient.sendCommand(AmbaCommand.sendStopRecord());
    }

    @Override
    public void enterPlayback() {
        // do nothing
    }

    @Override
    public void exitPlayback() {
        // do nothing
    }

    @Override
    public void recordEvent() {
        AmbaClient.sendCommand(AmbaCommand.sendRecordEvent());
    }

    @Override
    public void getRearNormalList(int start) {
        // do nothing
    }

    @Override
    public void getRearEventList(int start) {
        // do nothing
    }

    @Override
    public void getPhotoList(int start) {
        // The reply to a list command is matched by its 268435458 id in JsonParseUtil. The file
        // names are posted as a Message on EventBus.
        AmbaClient.sendCommand(AmbaCommand.getPhotoList());
    }
    @Override
    public void getRearPhotoList(int start) {
        // do nothing
    }

    @Override
    public void getNormalList(int start) {
        // Same list request as photos, with type video; the reply takes the same EventBus path.
        AmbaClient.sendCommand(AmbaCommand.getVideoList());
    }

    @Override
    public void getEventList(int start) {
        // List request with type event, handled on reply like the other lists.
        AmbaClient.sendCommand(AmbaCommand.getEventList());
    }

    @Override
    public void getVideoThumb(String fileName) {
        // do nothing
    }

    @Override
    public void getParkingList() {
        // List request with type parking, handled on reply like the other lists.
        AmbaClient.sendCommand(AmbaCommand.getParkingList());
    }

    @Override
    public void closeUpdate() {
        // do nothing
    }

    @Override
    public void setLanguage(String language) {
        // do nothing
    }

    @Override
    public void getSdcardInfo() {

    }

    @Override
    public void formatSdcard() {
        // do nothing
    }

    @Override
    public void getSettingsValue(String value) {
        // do nothing
    }

    @Override
    public void getAllSetting() {
        // The msg_id 3 reply is parsed for clip duration, resolution and firmware. Those values
        // are stored in CameraManager, and DATA_LOADED is posted.
        AmbaClient.sendCommand(AmbaCommand.getAllSetting());
    }

    @Override
    public void setAutoShutdown(String time) {
        // do nothing
    }

    @Override
    public void setVoiceControl(boolean isOpen) {
        // do nothing
    }

    @Override
    public void setTimeFormat(String format) {
        // do nothing
    }

    @Override
    public void setDeviceTime(DeviceTime time) {

    }

    @Override
    public void getFirmwareVersion() {

    }

    @Override
    public void getWifiInfo() {
        // The 1539 reply yields the SSID and password, which are stored in CameraManager before
        // DATA_LOADED is posted.
        AmbaClient.sendCommand(AmbaCommand.getWifiInfo());
    }

    @Override
    public void setWifiOnOff(boolean isOpen) {
        // do nothing
    }

    @Override
    public void sendDeleteFile(String deleteFile) {
        // A successful reply posts "DELETE SUCCESS" on EventBus. The event does not name the file,
        // so concurrent deletes cannot be told apart.
        AmbaClient.sendCommand(AmbaCommand.sendDeleteFile(deleteFile));
    }

    @Override
    public void getLiveCamId() {
        // do nothing
    }

    @Override
    public void switchFrontStream() {
        AmbaClient.sendCommand(AmbaCommand.switchFrontStream());
    }

    @Override
    public void switchRearStream() {
        AmbaClient.sendCommand(AmbaCommand.switchRearStream());
    }

    @Override
    public void setWifiSsid(String ssidName) {
        // AmbaCommand escapes the SSID; for the password setter, sendCommand also masks the value
        // in its log line.
        AmbaClient.sendCommand(AmbaCommand.setWifiSsid(ssidName));
    }

    @Override
    public void setWifiPassword(String password) {
        AmbaClient.sendCommand(AmbaCommand.setWifiPassword(password));
    }

    @Override
    public void setBootSound(boolean isOpen) {
        // do nothing
    }

    @Override
    public void resetDeviceFactory() {
        // Reset and the video setters use the msg_id 2 form. JsonParseUtil has no flag for that
        // id, so their replies post no event.
        AmbaClient.sendCommand(AmbaCommand.resetDeviceFactory());
    }

    @Override
    public void setVideoLength(String length) {
        AmbaClient.sendCommand(AmbaCommand.setVideoLength(length));
    }

    @Override
    public void setVideoResolution(String resolution) {
        AmbaClient.sendCommand(AmbaCommand.setVideoResolution(resolution));
    }

    @Override
    public void setVolume(String value) {
        AmbaClient.sendCommand(AmbaCommand.setVolume(value));
    }

    @Override
    public void setWatermark(String WaterMark) {
        // do nothing
    }

    @Override
    public void setEv(String ev) {
        // do nothing
    }

    @Override
    public void setDrivingTimeLapse(String tl) {
        // do nothing
    }

    @Override
    public void setParkingTimeLapse(String tl) {
        // do nothing
    }

    @Override
    public void getRecordingStatus() {

    }

    @Override
    public void setMicrophone(Boolean enable) {
        // do nothing
    }

    @Override
    public void reboot() {
        // do nothing
    }

    @Override
    public void setWdr(boolean enable) {
        // do nothing
    }

    @Override
    public void setQuality(String quality) {
        // do nothing
    }

    @Override
    public void setEmergencyLev(String level) {
        // do nothing
    }

    @Override
    public void setParkingLev(String level) {
        // do nothing
    }

    @Override
    public void setAdas(String adas) {
        // do nothing
    }
}
