/*
 * Tests OtaUpdateFunction against the simulated camera and Robolectric's connectivity shadow. The
 * first test pushes a package with progress, sends the update information, cancels, asks the
 * firmware version, and sees a push fail once the camera stops; the firmware reply comes back as
 * an EventBus Message that on() collects in got. The second test checks, over two sessions, that
 * connectInternet binds the process to the network its callback gets and that disconnect unbinds
 * at once and leaves no callback registered.
 */
package com.renvevel.dvrPublic.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.renvevel.MyApplication;
import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.util.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OtaUpdateFunctionTest extends CameraTestBase {
    private final List<List<String>> got = new ArrayList<>();
    /**
     * Last progress value from push, written by its callback.
     */
    private float percent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(Message m) {
        got.add(m.getArrayMsg());
    }

    @Test
    public void pushInformCancelAndAskFirmware() throws Exception {
        OtaUpdateFunction ota = new OtaUpdateFunction();
        File pkg = tmp.newFile("fw.bin");
        // 100000 zero bytes, large enough for progress steps before the final 100.
        Files.write(pkg.toPath(), new byte[100000]);
        Path kept = tmp.getRoot().toPath().resolve("sd/update/fw.bin");
        // push returns true on success and its last progress report is 100.
        assertTrue(ota.push(pkg, "fw.bin", p -> percent = p));
        assertEquals(100, percent, 0);
        assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(kept));

        ota.pushUpdateInformation();
        waitUntil(() -> "CJ1005".equals(camera.settings.get("Update.model")));
        assertEquals("1", camera.settings.get("Update.pktlen")); // each parameter on its own
        ota.closeUpdate();
        // Cancelling removes the pushed file and the update information from the camera.
        waitUntil(() -> !Files.exists(kept) && !camera.settings.containsKey("Update.model"));
        assertTrue(camera.requests.toString().contains("checkupgradepktinfo.cgi"));
        assertTrue(camera.requests.toString().contains("cancelupgrade.cgi"));

        EventBus.getDefault().register(this);
        ota.getFirmwareVersion();
        // The version arrives as a Message of command, key and value.
        waitUntil(() -> got.contains(Arrays.asList("GetSettings", "Camera.Menu.FWversion", "V1.0.0")));
        EventBus.getDefault().unregister(this);

        camera.stop();
        // With the camera stopped, push returns false instead of throwing.
        assertFalse(ota.push(pkg, "fw.bin", p -> { }));
    }

    @Test
    public void bindsAndReleasesCellularNetwork() {
        OtaUpdateFunction ota = new OtaUpdateFunction();
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fake network, handed to the callback as if it were cellular.
        Network cell = ShadowNetwork.newInstance(7);
        // Two rounds prove the function can bind again after a disconnect.
        for (int session = 0; session < 2; session++) {
            ota.connectInternet();
            // Copied, since the shadow's set changes on later calls.
            Set<ConnectivityManager.NetworkCallback> first = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
            assertEquals(1, first.size());
            first.iterator().next().onAvailable(cell);
            assertEquals(cell, cm.getBoundNetworkForProcess());
            // Released at once, even when no cellular network comes; the callback left rebinds nothing.
            ota.disconnect();
            assertNull(cm.getBoundNetworkForProcess());
            Set<ConnectivityManager.NetworkCallback> second = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
            assertEquals(1, second.size());
            // The callback after disconnect is a different one, and it binds nothing when called.
            assertFalse(second.containsAll(first));
            second.iterator().next().onAvailable(cell);
            assertNull(cm.getBoundNetworkForProcess());
            // After that call no callback is left registered.
            assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        }
    }
}
