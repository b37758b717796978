/*
 * Tests the platform's DeviceFuctionInterface calls against the simulated camera, each reply
 * arriving as an EventBus Message that on() collects in got. call() clears got, runs one call and
 * waits for exactly one reply and, when a key is given, for the camera to hold the expected value,
 * so each check sees only its own reply. Covered are the parking list, SD info, Wi-Fi password,
 * login, bind, confirm, delete, the microphone, a table of menu settings, and the failure reply
 * once the camera stops.
 */
package com.renvevel.dvrPublic.mstar;

import static org.junit.Assert.*;

import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MstarFunctionTest extends CameraTestBase {
    private final List<List<String>> got = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(Message m) {
        got.add(m.getArrayMsg());
    }

    /** Runs the call, waits for the camera to keep key=value and for its reply. */
    private List<String> call(Runnable call, String key, String value) {
        got.clear();
        call.run();
        // A null key means only the reply is awaited.
        waitUntil(() -> got.size() == 1 && (key == null || value.equals(camera.settings.get(key))));
        return got.get(0);
    }

    @Test
    public void callsReachTheCameraAndReplyAsMessages() throws Exception {
        EventBus.getDefault().register(this);
        DeviceFuctionInterface f = PlatformManager.getPlatformInstance();
        // One parking file so the list reply names exactly that path.
        Files.createFile(tmp.getRoot().toPath().resolve("sd/Parking/F/p.MP4"));
        assertEquals(Arrays.asList("0\nOK\n/SD/Parking/F/p.MP4\n"), call(f::getParkingList, null, null));
        assertTrue(call(f::getSdcardInfo, null, null).get(0).contains("FreeSpace="));
        call(() -> f.setWifiPassword("p&ss #1+2"), "Net.WIFI_AP.CryptoKey", "p&ss #1+2");
        call(() -> f.loginDevice("mac1", "login", "phone1"), "Client.mac1", "login:phone1");
        // The bind reply carries the device id the camera stored for it.
        assertTrue(call(() -> f.bindDevice("mac1"), "Bind.mac", "mac1").get(0).contains(camera.settings.get("Bind.deviceId")));
        // Confirming with that id marks the binding confirmed.
        assertEquals("0\nOK\n", call(() -> f.bindConfirm(camera.settings.get("Bind.deviceId")), "Bind.confirmed", "true").get(0));
        call(f::deleteDevice, null, null);
        // Deleting the device drops the bound mac from the camera.
        assertFalse(camera.settings.containsKey("Bind.mac"));
        assertEquals(Arrays.asList("SetSettings", "Video&value=mute", "0OK"), call(() -> f.setMicrophone(false), "Camera.Menu.MuteStatus", "OFF"));

        // Each entry pairs the expected camera key and value with the call that sets them; the
        // entries are independent, so map order does not matter.
        Map<String, Runnable> comm = Map.ofEntries(Map.entry("Resolution=1440P", () -> f.setVideoResolution("1440P")),
                Map.entry("SpkVol=LOW", () -> f.setVolume("LOW")), Map.entry("Language=English", () -> f.setLanguage("English")),
                Map.entry("Speech=ON", () -> f.setVoiceControl(true)), Map.entry("PowerOnWifi=OFF", () -> f.setWifiOnOff(false)),
                Map.entry("BootSound=ON", () -> f.setBootSound(true)), Map.entry("ImageQuality=HIGH", () -> f.setQuality("HIGH")),
                Map.entry("ADAS=ON", () -> f.setAdas("ON")), Map.entry("ParkingLev=2", () -> f.setParkingLev("2")),
                Map.entry("ParkingTimeLapse=5", () -> f.setParkingTimeLapse("5")),
                Map.entry("DrivingTimeLapse=1", () -> f.setDrivingTimeLapse("1")), Map.entry("WDR=OFF", () -> f.setWdr(false)));
        // "ParkingLev=2" splits into key ParkingLev and value 2, awaited under that key in the
        // camera's settings.
        comm.forEach((kv, run) -> assertEquals(Arrays.asList("0\nOK\n"), call(run, kv.split("=")[0], kv.split("=")[1])));

        camera.stop();
        // With the camera stopped, a call replies "failure" as its message.
        assertEquals(Arrays.asList("failure"), call(() -> f.bindConfirm("x"), null, null));
        EventBus.getDefault().unregister(this);
    }
}
