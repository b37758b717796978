/*
 * Declares the command set a client uses to drive a connected recording device: opening and
 * closing the connection, paged queries for front and rear file lists, reads of settings,
 * firmware, Wi-Fi and storage, setters that mostly pass values as strings, recording and playback
 * control, and sending update-package details (model, version, length, MD5). Every method returns
 * void, so any result has to reach the caller through some other channel that the implementation
 * sets up.
 */
package com.renvevel.dvrPublic.Interface;

import com.renvevel.dvrPublic.bean.DeviceTime;

public interface DeviceFuctionInterface {

    void connect();

    void disconnect();

    void getAllSetting();

    /**
     * startindex is the first entry of the page to fetch; the other list queries take an int of
     * the same name, while getParkingList takes none.
     */
    void getEventList(int startindex);

    void getNormalList(int startindex);

    void getPhotoList(int startindex);

    void getParkingList();

    void getRearEventList(int startindex);

    void getRearNormalList(int startindex);

    void getRearPhotoList(int startindex);

    void getVideoThumb(String url);

    void getSettingsValue(String query);

    void getFirmwareVersion();

    void getWifiInfo();

    void setAutoShutdown(String value);

    void setParkingLev(String value);

    void setDrivingTimeLapse(String value);

    void setParkingTimeLapse(String value);

    void setEmergencyLev(String value);

    void setAdas(String value);

    void setWifiSsid(String value);

    void setWifiPassword(String value);

    void takePhoto();

    void recordEvent();

    void stopRecord();

    void setVideoLength(String value);

    void setWatermark(String value);

    void setBootSound(boolean value);

    void setVoiceControl(boolean value);

    /**
     * Takes a boxed Boolean, unlike the other switch setters such as setBootSound and setWdr, so a
     * caller can pass null here.
     */
    void setMicrophone(Boolean value);

    void setEv(String value);

    void setTimeFormat(String value);

    void setWdr(boolean value);

    void setLanguage(String value);

    void setDeviceTime(DeviceTime deviceTime);

    void getLiveCamId();

    void setVideoResolution(String value);

    void loginDevice(String deviceId, String status, String thisDeviceId);

    void setWifiOnOff(boolean wifiOnOff);

    void getSdcardInfo();

    void deleteDevice();

    void closeUpdate();

    void pushUpdateInformation(String model, String softVersion, int pktLen, String md5);

    void reboot();

    void getRecordingStatus();

    void sendDeleteFile(String file);

    void setSsidPwd(String wifiSsid, String wifiPwd);

    void enterPlayback();

    void exitPlayback();

    void resetDeviceFactory();

    void bindDevice(String deviceId);

    void bindConfirm(String deviceId);

    void formatSdcard();

    void switchFrontStream();

    void switchRearStream();

    void setVolume(String value);

    void setQuality(String value);

}
