package com.renvevel;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own.
 */
public class MyApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
