package com.renvevel.dvrPublic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.renvevel.dvrPublic.manager.PlatformManager;

public class NetUtils {

    /**
     * The camera is the Wi-Fi access point, so the phone is on its network when Wi-Fi is connected
     * and the DHCP gateway is the camera's address.
     */
    public static boolean isConnectedDVR(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The gateway int holds the address in little-endian byte order.
        int gateway = wifiManager.getDhcpInfo().gateway;
        String ip = (gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "." + (gateway >> 16 & 0xFF) + "." + (gateway >>> 24);
        return ip.equals(PlatformManager.getDeviceIp());
    }
}
