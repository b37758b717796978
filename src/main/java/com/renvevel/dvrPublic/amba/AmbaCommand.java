/*
 * Builds the JSON command strings sent to the camera, plus fixed local folders and device URLs and
 * paths. Each builder reads the current session token from CameraManager when it is called. That
 * token goes in unquoted, and the message id and any type/param pair are joined to it by string
 * concatenation. The two session commands are the exception and always use token 0. Commands that
 * take text embed it inside a quoted JSON value. Only the Wi-Fi setters escape that value first.
 */
package com.renvevel.dvrPublic.amba;

import android.os.Environment;

import com.renvevel.dvrPublic.manager.CameraManager;

public class AmbaCommand {
    public static final String mMediaUrl = "rtsp://192.168.42.1/live";
    /**
     * Local folders under external storage; each ends in "/" so a file name can be appended
     * directly.
     */
    public static final String LOCAL_VIDEO_PATH = Environment.getExternalStorageDirectory() + "/DashCam/Video/";
    public static final String LOCAL_EVENT_PATH = Environment.getExternalStorageDirectory() + "/DashCam/Event/";
    public static final String LOCAL_PARKING_PATH = Environment.getExternalStorageDirectory() + "/DashCam/Parking/";
    public static final String LOCAL_PHOTO_PATH = Environment.getExternalStorageDirectory() + "/DashCam/Photo/";

    /**
     * HTTP roots on the device for files and their thumbnails, also ending in "/" for appending a
     * name.
     */
    public static final String DVR_VIDEO_URL = "http://192.168.42.1/Video/";
    public static final String DVR_EVENT_URL = "http://192.168.42.1/Event/";
    public static final String DVR_PARK_URL = "http://192.168.42.1/Parking/";
    public static final String DVR_PHOTO_URL = "http://192.168.42.1/Photo/";

    public static final String DVR_VIDEO_THUMB_URL = "http://192.168.42.1/Video/Thumb/";
    public static final String DVR_EVENT_THUMB_URL = "http://192.168.42.1/Event/Thumb/";
    public static final String DVR_PARK_THUMB_URL = "http://192.168.42.1/Parking/Thumb/";
    public static final String DVR_PHOTO_THUMB_URL = "http://192.168.42.1/Photo/Thumb/";

    /**
     * Unlike the folders above, these have no storage root, so a caller must prefix one.
     */
    public static final String LOCAL_VIDEO_THUMB = "/DashCam/Video_Thumb/";
    public static final String LOCAL_EVENT_THUMB = "/DashCam/Event_Thumb/";
    public static final String LOCAL_PARK_THUMB = "/DashCam/Park_Thumb/";

    /**
     * Device file-system paths, kept separate from the HTTP roots above.
     */
    public static final String DVR_VIDEO_DELETE = "/tmp/SD0/Video/";
    public static final String DVR_EVENT_DELETE = "/tmp/SD0/Event/";
    public static final String DVR_PARK_DELETE = "/tmp/SD0/Parking/";
    public static final String DVR_PHOTO_DELETE = "/tmp/SD0/Photo/";

    /**
     * 发送心跳包
     */
    public static String sendHeartBeat() {
        // Concatenating a hex literal writes it in decimal. A null token becomes the text null,
        // giving "token":null.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x8000019 + "}";
    }

    /**
     * 发送照相
     */
    public static String sendTakePhoto() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":769}";
    }

    /**
     * 停止录像
     */
    public static String sendStopRecord() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":514}";
    }

    /**
     * 发送封锁录像
     */
    public static String sendRecordEvent() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x10000005 + "}";
    }

    /**
     * 获取图片列表
     */
    public static String getPhotoList() {
        // The four list commands share one msg_id and differ only in type. 0x10000002 is written
        // as 268435458, the id JsonParseUtil matches in list replies.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x10000002 + ",\"type\":\"photo\"}";
    }

    /**
     * 获取视频列表
     */
    public static String getVideoList() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x10000002 + ",\"type\":\"video\"}";
    }

    /**
     * 获取事件列表
     */
    public static String getEventList() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x10000002 + ",\"type\":\"event\"}";
    }

    /**
     * 获取停车列表
     */
    public static String getParkingList() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x10000002 + ",\"type\":\"parking\"}";
    }

    /**
     * 获取Dvr所有设置
     */
    public static String getAllSetting() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":3}";
    }

    /**
     * 获取获取wifi信息，主要ssid
     */
    public static String getWifiInfo() {
        // 0x603 is written as 1539, the id in WIFI_INFO_FLAG that JsonParseUtil uses to parse the
        // SSID and password reply.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x603 + "}";
    }

    /**
     * 删除指定文件
     */
    public static String sendDeleteFile(String url) {
        // 0x501 is written as 1281, which matches DELETE_FILE_FLAG on the reply; the url is placed
        // between quotes as given.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x501 + ",\"param\":" + "\"" + url + "\"}";
    }

    /**
     * 切换前置流
     */
    public static String switchFrontStream() {
        // Stream switching uses the msg_id 2 form with a type and param pair; the rear variant
        // differs only in param.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":2," + "\"type\":\"Apk_streamSrc\",\"param\":\"Apk_vin0\"}";
    }

    /**
     * 切换后置流
     */
    public static String switchRearStream() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":2," + "\"type\":\"Apk_streamSrc\",\"param\":\"Apk_vin1\"}";
    }

    /**
     * 设置ssid
     */
    public static String setWifiSsid(String ssid) {
        // The SSID travels as "AP_SSID=value" inside one JSON string; SSID and password setters
        // share msg_id 0x602.
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x602 + ",\"param\":\"" + "AP_SSID=" + escape(ssid) + "\"" + "}";
    }

    /**
     * 设置密码
     */
    public static String setWifiPassword(String password) {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":" + 0x602 + ",\"param\":\"" + "AP_PASSWD=" + escape(password) + "\"" + "}";
    }

    /**
     * Escapes backslashes and quotes, so the value stays one JSON string.
     */
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a"b\ becomes a\"b\\. A null value throws
        // NullPointerException.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * 恢复出厂设置
     */
    public static String resetDeviceFactory() {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":2," + "\"type\":\"Apk_default\",\"param\":\"yes\"}";
    }

    /**
     * 设置视频长短
     */
    public static String setVideoLength(String videoLength) {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":2," + "\"type\":\"clip_duration\",\"param\":\"" + videoLength + "\"}";
    }

    /**
     * 设置视频分辨率
     */
    public static String setVideoResolution(String resolution) {
        return "{\"token\":" + CameraManager.getToken() + ",\"msg_id\":2," + "\"type\":\"Apk_video_res\",\"param\":\"" + resolution + "\"}";
    }

    /**
     * 发送建立连接命令
     */
    public static String sendStartSession() {
        // Both session commands send token 0 because they can run while no token is held; the
        // reply to 257 supplies it.
        return "{\"token\":0,\"msg_id\":257}";
    }

    /**
     * 发送断开连接命令
     */
    public static String sendStopSession() {
        return "{\"token\":0,\"msg_id\":258}";
    }

    /**
     * 设置录音
     */
    public static String setVolume(String enable) {
        return "\"{\\\"token\\\":\" + CameraManager.getToken() + \",\\\"msg_id\\\":2,\\\"type\\\":\\\"Apk_video_res\\\",\\\"param\\\":\\\"\"+resolution+\"\\\"}\"";
    }
}
