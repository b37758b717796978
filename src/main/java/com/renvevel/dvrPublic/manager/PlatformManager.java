/*
 * Picks the camera platform from the static mPlatform string and hands out the matching function
 * object, device address and RTSP stream URL. Any value other than AMBA_PLATFORM, including a
 * misspelled one, selects the Mstar side, and mPlatform must not be null, because equals is called
 * on it.
 */
package com.renvevel.dvrPublic.manager;

import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.amba.AmbaFunction;
import com.renvevel.dvrPublic.mstar.MstarFunction;

public class PlatformManager {

    public final static String AMBA_PLATFORM = "Amba";
    public final static String MSTAR_PLATFORM = "Mstar";

    public final static String MSTAR_IP = "192.72.1.1";
    public final static String AMBA_IP = "192.168.42.1";

    public static final String MSTAR_RTSP = "rtsp://192.72.1.1/liveRTSP/v1";
    public static final String AMBA_RTSP = "rtsp://192.168.42.1/live";

    public static final int AMBA_PORT= 7878;
    public static final int MSTAR_PORT= 7878;


    public static String mPlatform = MSTAR_PLATFORM;
    /**
     * The Amba camera's address, set by a caller like mPlatform.
     */
    public static String mAmbaIp = AMBA_IP;
    public static int mAmbaPort = AMBA_PORT;
    public static AmbaFunction ambaFunction;
    public static MstarFunction mstarFunction;

    /**
     * Each platform object is created on first request and then reused; after mPlatform switches,
     * the other platform's object stays alive, so both may exist.
     */
    public static DeviceFuctionInterface getPlatformInstance() {
        if (mPlatform.equals(AMBA_PLATFORM)) {
            if (ambaFunction == null) {
                ambaFunction = new AmbaFunction();
            }
            return ambaFunction;
        } else {
            if (mstarFunction == null) {
                mstarFunction = new MstarFunction();
            }
            return mstarFunction;
        }
    }

    /**
     * For Amba the address comes from the writable mAmbaIp, while Mstar always uses the fixed
     * MSTAR_IP.
     */
    public static String getDeviceIp() {
        if (mPlatform.equals(AMBA_PLATFORM)) {
            return mAmbaIp;
        } else {
            return MSTAR_IP;
        }
    }

    public static String getRtspUrl() {
        if (mPlatform.equals(AMBA_PLATFORM)) {
            return AMBA_RTSP;
        }else {
            return MSTAR_RTSP;
        }
    }
}
