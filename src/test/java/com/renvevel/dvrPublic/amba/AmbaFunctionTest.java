/*
 * Runs the Amba platform's calls end to end against an AmbaCamera server on a local port. Each
 * call is checked through the server's files and settings, or through the Message events the app
 * posts. Before each test PlatformManager points at that port, the stored token is cleared, the
 * test registers on EventBus, and connect runs until server and CameraManager hold the same token.
 * Afterwards the test disconnects and puts the platform and the Amba address back to their
 * defaults. Replies gather in got, which a check clears before its call and then waits on for the
 * expected count.
 */
package com.renvevel.dvrPublic.amba;

import static org.junit.Assert.*;

import camera.AmbaCamera;

import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.Interface.DeviceFuctionInterface;
import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmbaFunctionTest extends CameraTestBase {
    private AmbaCamera amba;
    private Path sd;
    private DeviceFuctionInterface f;
    /**
     * Messages posted from other threads reach on through the main looper, so they land here only
     * while waitUntil or idleFor runs it.
     */
    private final List<Message> got = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(Message m) {
        got.add(m);
    }

    @Before
    public void connect() throws Exception {
        sd = tmp.newFolder("SD0").toPath();
        amba = new AmbaCamera(sd);
        PlatformManager.mPlatform = PlatformManager.AMBA_PLATFORM;
        PlatformManager.mAmbaIp = "127.0.0.1";
        // start(0) returns the port the server bound, and it is stored so the instance from
        // getPlatformInstance connects there.
        PlatformManager.mAmbaPort = amba.start(0);
        // Clearing the token first means the wait below can pass only on a token from this
        // connection.
        CameraManager.setToken(null);
        // Registering before connect means no reply from the session start is lost.
        EventBus.getDefault().register(this);
        f = PlatformManager.getPlatformInstance();
        f.connect();
        waitUntil(() -> amba.token != null && amba.token.toString().equals(CameraManager.getToken()));
    }

    @After
    public void disconnect() {
        f.disconnect();
        EventBus.getDefault().unregister(this);
        amba.stop();
        PlatformManager.mPlatform = PlatformManager.MSTAR_PLATFORM;
        // The static address fields are restored so later test classes reach the MStar platform's
        // server, not this closed one.
        PlatformManager.mAmbaIp = PlatformManager.AMBA_IP;
        PlatformManager.mAmbaPort = PlatformManager.AMBA_PORT;
    }

    @Test
    public void sessionHeartbeatAndDisconnect() throws Exception {
        assertTrue(CameraManager.getConnection());
        // 3.5 s leaves room for at least one heartbeat from the client.
        Thread.sleep(3500);
        assertTrue(amba.heartbeats >= 1);
        f.disconnect();
        assertNull(CameraManager.getToken());
        waitUntil(() -> amba.token == null);

        // Closing before the connect thread has made its connection does nothing.
        Field future = AmbaClient.class.getDeclaredField("mFuture");
        future.setAccessible(true);
        // The private static mFuture is set to null by reflection to reach that state; disconnect
        // must then return without throwing.
        future.set(null, null);
        AmbaClient.disconnect();
    }

    @Test
    public void settingsAndWifi() {
        // Each setter is checked on the server's settings map under the camera's own key, then
        // getAllSetting and getWifiInfo read the values back into CameraManager.
        f.setVideoLength("3min");
        waitUntil(() -> "3min".equals(amba.settings.get("clip_duration")));
        f.setVideoResolution("720P");
        waitUntil(() -> "720P".equals(amba.settings.get("Apk_video_res")));
        f.getAllSetting();
        waitUntil(() -> "720P".equals(CameraManager.getVideoResolution()));
        assertEquals("3min", CameraManager.getVideoLength());
        // The version is what the server reports; no call here sets it.
        assertEquals("V1.0.0", CameraManager.getDvrVersion());
        f.setWifiSsid("CAR");
        waitUntil(() -> "CAR".equals(amba.settings.get("AP_SSID")));
        f.setWifiPassword("secret99");
        waitUntil(() -> "secret99".equals(amba.settings.get("AP_PASSWD")));
        f.getWifiInfo();
        waitUntil(() -> "CAR".equals(CameraManager.getWifiSSid()));
        assertEquals("secret99", CameraManager.getWifiPassword());
    }

    @Test
    public void listsAndDelete() throws Exception {
        String[] folders = {"Video", "Event", "Photo", "Parking"};
        for (String d : folders) {
            // One file per folder, in the same order as the list calls below, so call i must
            // return folders[i]'s file.
            Files.createFile(sd.resolve(d + "/" + d + "1.mp4"));
        }
        // getParkingList takes no start index, unlike the other three.
        Runnable[] calls = {() -> f.getNormalList(0), () -> f.getEventList(0), () -> f.getPhotoList(0), f::getParkingList};
        for (int i = 0; i < 4; i++) {
            got.clear();
            calls[i].run();
            waitUntil(() -> got.size() == 1);
            // Each list reply arrives as one Message whose array holds bare file names, without
            // folders.
            assertEquals(Arrays.asList(folders[i] + "1.mp4"), got.get(0).getArrayMsg());
        }
        got.clear();
        // The path is on the camera's own mount; the last assertion shows the server resolves it
        // under sd.
        f.sendDeleteFile("/tmp/SD0/Video/Video1.mp4");
        waitUntil(() -> got.size() == 1);
        assertEquals("DELETE SUCCESS", got.get(0).getMsg());
        assertFalse(Files.exists(sd.resolve("Video/Video1.mp4")));
    }

    @Test
    public void commandsReachTheCamera() {
        // Each command is seen through its effect on the server: a new file in Photo or Event, or
        // a changed setting.
        f.takePhoto();
        waitUntil(() -> new File(sd.toFile(), "Photo").list().length == 1);
        f.recordEvent();
        waitUntil(() -> new File(sd.toFile(), "Event").list().length == 1);
        f.switchRearStream();
        waitUntil(() -> "Apk_vin1".equals(amba.settings.get("Apk_streamSrc")));
        f.switchFrontStream();
        waitUntil(() -> "Apk_vin0".equals(amba.settings.get("Apk_streamSrc")));
        f.stopRecord();
        waitUntil(() -> "false".equals(amba.settings.get("recording")));
        // The factory reset shows up as recording turned back on, which is what the last wait
        // looks for.
        f.resetDeviceFactory();
        waitUntil(() -> "true".equals(amba.settings.get("recording")));
    }

    @Test
    public void replyInPiecesIsJoinedAndJoinedRepliesAreDropped() {
        got.clear();
        // The reply is split inside a key. The first piece alone is not a whole JSON value, so the
        // two are joined before the single Message is posted.
        JsonParseUtil.jsonParseAllData("{\"rval\":0,\"msg_id\":268435458,\"listing\":[{\"filen");
        JsonParseUtil.jsonParseAllData("ame\":\"a.mp4\"}]}");
        waitUntil(() -> got.size() == 1);
        assertEquals(Arrays.asList("a.mp4"), got.get(0).getArrayMsg());
        // Two whole replies back to back fail, since the first value is followed by more text
        // rather than the end of the document.
        assertFalse(JsonValidator.validate("{\"rval\":0,\"msg_id\":514}{\"rval\":0,\"msg_id\":514}"));
    }
}
