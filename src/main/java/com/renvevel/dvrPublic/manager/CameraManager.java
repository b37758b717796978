/*
 * Process-wide holder for the connected camera's state. Each value lives in a static field with a
 * plain setter and getter, so any class can write it and any later reader sees the change, with no
 * synchronization and no validation. Every field is null, or false for mConnection, until its
 * setter runs.
 */
package com.renvevel.dvrPublic.manager;

import java.util.ArrayList;

public class CameraManager {

    private static String mUrl;
    private static String mName;
    /**
     * The list setters keep the caller's list object itself, so later changes to that list show
     * through the getters, and each getter hands back that same object.
     */
    private static ArrayList<String> mVideoPath;
    private static ArrayList<String> mParkingPath;
    private static ArrayList<String> mEventPath;
    private static ArrayList<String> mPhotoPath;
    /**
     * setLocalListName and getLocalListName read and write this field.
     */
    private static ArrayList<String> mListLocalName;
    private static String mStatus;
    private static String mVideoLength;
    private static String mVideoResolution;
    private static String mDvrVersion;
    private static String mWifiSSid;
    private static String mWifiPassword;
    /**
     * Public, so it can be read or written directly as well as through setConnection and
     * getConnection; both routes reach the same field.
     */
    public static boolean mConnection;
    /**
     * Kept as given; nothing here clears it, so it stays until a caller sets another value or
     * null.
     */
    private static String mToken;

    public static void setUrl(String url) {
        mUrl = url;
    }

    public static String getUrl(){
        return mUrl;
    }

    public static void setName(String name) {
        mName = name;
    }

    public static String getName(){
        return mName;
    }

    public static void setVideoPath(ArrayList<String> path) {
        mVideoPath = path;
    }

    public static ArrayList<String> getVideoPath(){
        return mVideoPath;
    }

    public static void setParkingPath(ArrayList<String> path) {
        mParkingPath = path;
    }
    public static ArrayList<String> getParkingPath(){
        return mParkingPath;
    }

    public static void setEventPath(ArrayList<String> path) {
        mEventPath = path;
    }
    public static ArrayList<String> getEventPath(){
        return mEventPath;
    }

    public static void setPhotoPath(ArrayList<String> path) {
        mPhotoPath = path;
    }
    public static ArrayList<String> getPhotoPath(){
        return mPhotoPath;
    }

    public static void setLocalListName(ArrayList<String> name) {
        mListLocalName = name;
    }

    public static ArrayList<String> getLocalListName(){
        return mListLocalName;
    }

    public static void setStatus(String status) {
        mStatus = status;
    }

    public static String getStatus(){
        return mStatus;
    }

    public static void setVideoLength(String videoLength) {
        mVideoLength = videoLength;
    }

    public static String getVideoLength(){
        return mVideoLength;
    }

    public static void setVideoResolution(String videoResolution) {
        mVideoResolution = videoResolution;
    }

    public static String getVideoResolution(){
        return mVideoResolution;
    }

    public static void setDvrVersion(String version) {
        mDvrVersion = version;
    }

    public static String getDvrVersion(){
        return mDvrVersion;
    }

    public static void setWifiSSid(String wifiSSid) {
        mWifiSSid = wifiSSid;
    }

    public static String getWifiSSid(){
        return mWifiSSid;
    }

    public static void setWifiPassword(String wifiPassword) {
        mWifiPassword = wifiPassword;
    }

    public static String getWifiPassword(){
        return mWifiPassword;
    }

    public static void setConnection(boolean connection) {
        mConnection = connection;
    }

    public static boolean getConnection(){
        return mConnection;
    }

    public static void setToken(String token) {
        mToken = token;
    }
    public static String getToken(){
        return mToken;
    }
}
