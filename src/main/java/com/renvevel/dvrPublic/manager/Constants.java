/*
 * Shared constants for setting values, OTA update parameters, list view types and gallery folders,
 * read by other classes through the class name or static imports, as OtaUpdateFunction does for
 * the OTA values.
 */
package com.renvevel.dvrPublic.manager;

public class Constants {


    /**************************************** base *****************************************/
    public static final String OFF = "OFF";
    /**
     * OFF and ON are the text values of two-state settings, so comparisons must use equals with
     * this exact upper-case spelling.
     */
    public static final String ON = "ON";

    public static final String SETTING_VOLUME_MUTE = "MUTE";
    public static final String SETTING_VOLUME_LOW = "LOW";
    public static final String SETTING_VOLUME_MIDDLE = "MIDDLE";
    public static final String SETTING_VOLUME_HIGH = "HIGH";


    /**************************************** database *****************************************/
    public static final String DATABASE_FILENAME = "sharePreferences";

    /**************************************** download *****************************************/
    public static final String OTA_UPDATE_DOWNLOADS_URL = "";
    public static final String OTA_UPDATE_DOWNLOADS_DIRECTORY = "";
    public static final String OTA_UPDATE_FILE_NAME = "";
    public static final String OTA_UPDATE_MODEL = "CJ1005";
    public static final String OTA_UPDATE_VERSION = "";


    /**************************************** httpRequest *****************************************/
    public static final int MAX_CONCURRENT_REQUESTS_PER_HOST = 4;

    /**************************************** newSetting *****************************************/
    // videoLength
    public static final String SETTING_VIDEO_LENGTH_1MIN = "1";
    public static final String SETTING_VIDEO_LENGTH_2MIN = "2";
    public static final String SETTING_VIDEO_LENGTH_3MIN = "3";

    /**************************************** advancedSetting *****************************************/
    public static final String SETTING_DATE_FORMAT_DMY = "DD-MM-YYYY";
    public static final String SETTING_DATE_FORMAT_MDY  = "MM-DD-YYYY";
    public static final String SETTING_DATE_FORMAT_YMD = "YYYY-MM-DD";

    public static final String SETTING_LANGUAGE_ENGLISH = "English";
    public static final String SETTING_LANGUAGE_CHINESE = "Chinese";
    public static final String SETTING_LANGUAGE_JAPANESE = "Japanese";


    /**************************************** recyclerGridview *****************************************/
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_TITLE = 1;

    /**************************************** gallery *****************************************/
    public final static String DIRECTORY_DOWNLOADS = "/sdcard/Movies/";

    public static final String FILE_NORMAL = "/Normal";
    public static final String FILE_EVENT = "/Event";
    public static final String FILE_PARKING = "/Parking";
    public static final String FILE_PHOTO = "/Photo";

    /**
     * Same text as SETTING_VOLUME_MUTE, so the two compare equal.
     */
    public static final String MUTE = "MUTE";


}
