/*
 * Holds the camera's HTTP endpoints as string prefixes, most ending in "?" or "=" so callers can
 * append a value. Config.cgi entries carry action=get, set, del, dir or reardir, which
 * DataParseUtil.parseAllData uses to pick the reply event. Entries without an action parameter
 * have their replies posted unparsed. The OTA entries use a different host from IP.
 */
package com.renvevel.dvrPublic.mstar;

/**
 * Mstar接口调用，IP: 192.72.1.1
 */

public class MstarCommand {
    /**
     * Ends in "/" so the paths below are appended without a leading slash.
     */
    public static final String IP = "http://192.72.1.1/";

    /*获取视频*/
    public static final String GET_VIDEO_LIST = IP + "cgi-bin/getAllVideoInfo.cgi?&-type=";
    /*获取流*/
    public static final String GET_FILE_STREAM = IP + "mnt/mmc/";
    public static final String FILE_THUMB = IP + "thumb/";
    public static final String GET_PHOTO_LIST = IP + "cgi-bin/getAllPictureInfo.cgi?";
    /*运行模式*/
    public static final String WORD_MODE = IP+"cgi-bin/workmodeCmd.cgi?-cmd=";

    /*获取所有设置*/
    public static final String GET_ALL_SETTING = IP + "cgi-bin/getAllSettings.cgi?";
    /*设置公用方法(音量,间隔录像,自动关机等)*/
    public static final String SET_GENERAL_PARAM = IP + "cgi-bin/setComm.cgi?";
    /*设置WIFI密码*/
    public static final String SET_WIFI_PWD="http://192.72.1.1/cgi-bin/setWifi.cgi?&-wifikey=";
    /*删除文件*/
    public static final String DELETE_FILE = IP + "cgi-bin/deleteFile.cgi?&-name=";
    /*获取固件版本*/
    public static final String GET_FIRMWARE = IP + "cgi-bin/getDeviceAttr.cgi?";
    /*格式化*/
    public static final String FORMAT_SDCARD = IP + "cgi-bin/Config.cgi?action=set&property=SD0&value=format";
    /*同步时间*/
    public static final String SET_TIME = IP + "cgi-bin/setSysTime.cgi?";
    /*获取SD卡信息*/
    public static final String GET_SDCARD_INFO = IP + "cgi-bin/getSDInfo.cgi?";
    /*恢复出厂*/
    public static final String RESET_FACTORY = IP + "cgi-bin/Config.cgi?action=set&property=FactoryReset&value=Camera";

    /*获取单个设置*/
    public static final String GET_SETTING = IP + "cgi-bin/Config.cgi?action=get&property=";
    /*设置*/
    public static final String SET_SETTING = IP + "cgi-bin/Config.cgi?action=set&property=";
    /*删除文件*/
    public static final String DEL_SETTING = IP + "cgi-bin/Config.cgi?action=del&property=";
    /*拿行车记录仪文件夹*/
    public static final String GET_FILE = IP + "cgi-bin/Config.cgi?action=dir&property=";
    /*拿后视摄像头列表*/
    public static final String GET_FILE_REAR=IP+"cgi-bin/Config.cgi?action=reardir&property=";
    /*登录和绑定设备*/
    public static final String LOGIN_DEVICE = IP + "cgi-bin/client.cgi?";
    /**
     * BIND_DEVICE and BIND_CONFIRM end at a parameter name, so bindDevice and bindConfirm append a
     * MAC address or device id directly.
     */
    public static final String BIND_DEVICE = IP + "cgi-bin/BindDev.cgi?&-macaddr=";
    public static final String BIND_CONFIRM = IP + "cgi-bin/UserConfirm.cgi?&-did=";
    /**
     * Sent unchanged by deleteDevice.
     */
    public static final String DELETE_DEVICE = IP + "cgi-bin/DeleteDev.cgi?";

    /*OTA升级*/
    public static final String OTA_UPDATE_INFORMATION = "http://192.168.0.1/cgi-bin/checkupgradepktinfo.cgi?";
    /**
     * Only a scheme and host, with no path or query.
     */
    public static final String OTA_UPDATE_UPLOAD = "http://192.168.0.1";
    /**
     * Has no trailing "?", so closeUpdate sends it unchanged.
     */
    public static final String CLOSE_OTA_UPDATE = "http://192.168.0.1/cgi-bin/cancelupgrade.cgi";
}
