/*
 * Singleton that checks and requests, as one batch, the network, Wi-Fi and storage permissions in
 * PermissionString. CheckPermission opens the system request when any of them is missing.
 * dealPermissionResult then takes the arguments of the activity's permission result callback and
 * reports whether all were granted. getInstance stores the given activity for both steps, so the
 * most recent caller's activity is the one used.
 */
package com.renvevel.dvrPublic.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    private static final String TAG = "PermissionManager";
    String[] PermissionString = {
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
    };

    /**
     * 所有权限请求编号
     **/
    public static final int PERMISSION_REQUEST_CODE_ALL = 1;

    private static Activity mContext;
    private static final PermissionManager mPermissionManager = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance(Activity context) {
        mContext = context;
        return mPermissionManager;
    }

    public boolean CheckPermission() {
        // Below API 23 permissions are granted at install, so nothing is checked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissionAllGranted(PermissionString)) {
                Log.d(TAG, "All permission is granted");
                return true;
            } else {
                ActivityCompat.requestPermissions(mContext, PermissionString, PERMISSION_REQUEST_CODE_ALL);
            }
        }
        // Returns true in every case, even just after a request was sent; the real answer arrives
        // later through dealPermissionResult.
        return true;
    }

    public boolean dealPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE_ALL) {
            boolean hasAllPermissionGranted = true;
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // leaves hasAllPermissionGranted true.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissionGranted = false;
                    break;
                }
            }
            if (hasAllPermissionGranted) {
                Log.d(TAG, "All permission is granted");
                return true;
            } else {
                Log.d(TAG, "some permission is not allow");
                return false;
            }
        }
        // Any other request code gives false.
        return false;
    }

    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission, so only that one is logged.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "permission : " + permission + " not granted");
                return false;
            }
        }
        return true;
    }
}
