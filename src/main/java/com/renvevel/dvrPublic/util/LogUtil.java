/*
 * Logging wrappers that write each message to Logcat and also add it, as "tag:msg", to the
 * Firebase Crashlytics log attached to crash reports. A method logs when its level is at or above
 * LEVEL; with LEVEL set to VERBOSE, every method logs.
 */
package com.renvevel.dvrPublic.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogUtil {
    /**
     * Levels rise from VERBOSE (1) to NOTHING (6); setting LEVEL to NOTHING would silence every
     * method.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NOTHING = 6;

    public static final int LEVEL = VERBOSE;

    private LogUtil() {

    }

    /**
     * Always false, so LEVEL alone decides what is logged.
     */
    public static boolean isDebuggable() {
        return false;
    }

    public static void v(String tag, String msg) {
        if (isDebuggable() || LEVEL <= VERBOSE) {
            Log.v(tag, msg);
            FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebuggable() || LEVEL <= DEBUG) {
            Log.d(tag, msg);
            FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebuggable() || LEVEL <= INFO) {
            Log.i(tag, msg);
            FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebuggable() || LEVEL <= WARN) {
            Log.w(tag, msg);
            FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebuggable() || LEVEL <= ERROR) {
            Log.e(tag, msg);
            FirebaseCrashlytics.getInstance().log(tag + ":" + msg);
        }
    }
}
