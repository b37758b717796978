package com.renvevel.dvrPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import camera.MstarCamera;

import com.renvevel.dvrPublic.fragment.RemoteFileListFragment;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric against the camera stand-in, reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected MstarCamera camera;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startCamera() throws Exception {
        newProcess();
        camera = new MstarCamera(tmp.newFolder("sd").toPath());
        // One port for the whole run, so pooled connections of the app's clients stay valid.
        String port = System.getProperty("http.proxyPort");
        port = String.valueOf(camera.start(port == null ? 0 : Integer.parseInt(port)));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @After
    public void stopCamera() {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            camera.stop();
        }
    }

    /**
     * Statics outlive a test where an app's process would not: the file list kept for replay, and
     * EventBus, whose main poster waits for good on a post that the looper's reset dropped.
     */
    private static void newProcess() throws Exception {
        RemoteFileListFragment.list.clear();
        Field playback = RemoteFileListFragment.class.getDeclaredField("mIsPlayback");
        playback.setAccessible(true);
        playback.set(null, false);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Puts the phone on the camera's Wi-Fi: connected, with the camera as the gateway. */
    public static void joinCameraWifi(String gateway) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        String[] parts = gateway.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.gateway = dhcp.gateway << 8 | Integer.parseInt(parts[i]);
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Starts MainActivity as the launcher does and lets the 3 s logo pass. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(3000);
        return controller.get();
    }

    /**
     * Taps the full-screen button: the player moves over the window and asks for landscape. Rotates
     * as the phone does on that request; the player fills the window. After the app is sent to the
     * background and back, the back key puts it back in its frame in portrait.
     */
    protected void assertFullScreenThenBackKeyReturns(int fullScreenButton) {
        MainActivity activity = controller.get();
        View player = activity.findViewById(R.id.video_player);
        activity.findViewById(fullScreenButton).performClick();
        assertSame(activity.getWindow().getDecorView(), player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idleFor(100);
        View window = activity.getWindow().getDecorView();
        assertEquals(window.getWidth(), player.getWidth());
        assertEquals(window.getHeight(), player.getHeight());

        controller.pause().stop().restart().start().resume();
        activity.onBackPressed();
        assertSame(activity.findViewById(R.id.player_frame), player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** Once a download's callback has run, no download thread is left waiting in a message loop. */
    protected static void assertNoDownloadThreadLoops() {
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getName().startsWith("OkHttp")
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().contains("loop"))));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the camera's replies come in. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
