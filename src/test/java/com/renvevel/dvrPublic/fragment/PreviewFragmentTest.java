/*
 * Robolectric tests for the live-view screen of MainActivity, run against a simulated camera whose
 * request log and settings map the tests read and change. preview() takes the recorded Config.cgi
 * requests about preview or capture and strips their common prefix, and statusCount() counts the
 * MJPEG status polls among them. The tests check the polling order until recording starts, the
 * screen's behaviour off the camera's Wi-Fi, photo capture success and refusal, switching between
 * front and rear camera, and full screen with the back key.
 */
package com.renvevel.dvrPublic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.MainActivity;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.manager.PlatformManager;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class PreviewFragmentTest extends CameraTestBase {
    /**
     * Expected request text, compared with the stripped strings from preview(): CAMID is the query
     * of the preview camera id, STATUS the query of the MJPEG status.
     */
    private static final String CAMID = "get&property=Camera.Preview.Source.1.Camid";
    private static final String STATUS = "get&property=Camera.Preview.MJPEG.status";

    /** The camera's Config.cgi requests about the live view, without the common prefix. */
    private List<String> preview() {
        // The log is streamed while holding its monitor, since the camera side can add requests
        // while the test reads it.
        synchronized (camera.requests) {
            // "capture" keeps photo requests too; for example
            // "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status" becomes
            // STATUS.
            return camera.requests.stream().filter(r -> r.contains("Camera.Preview") || r.contains("capture"))
                    .map(r -> r.replace("/cgi-bin/Config.cgi?action=", "")).collect(Collectors.toList());
        }
    }

    private long statusCount() {
        // Counts only exact matches, so a status request with extra parameters would not be
        // counted.
        return preview().stream().filter(STATUS::equals).count();
    }

    @Test
    public void liveViewPollsStatusUntilRecordingThenPlaysStream() {
        joinCameraWifi("192.72.1.1");
        // While the camera reports Standby the screen keeps polling the status and does not play.
        camera.settings.put("Camera.Preview.MJPEG.status.record", "Standby");
        MainActivity activity = launch();
        IjkVideoView video = activity.findViewById(R.id.ijk_video_view);
        // Each check first advances the clock 5 s, which is what lets the next poll happen; three
        // polls need several rounds.
        waitUntil(() -> {
            idleFor(5000);
            return statusCount() >= 3;
        });
        // Only the first four requests are compared, since more polls may have come before the
        // wait ended.
        assertEquals(List.of(CAMID, STATUS, STATUS, STATUS), preview().subList(0, 4));
        assertTrue(!video.isPlaying());
        // The next poll sees Recording, and that reply is what starts playback.
        camera.settings.put("Camera.Preview.MJPEG.status.record", "Recording");
        waitUntil(() -> {
            idleFor(5000);
            return video.isPlaying();
        });
        assertEquals(PlatformManager.getRtspUrl(), video.getVideoPath());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_connectTip).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.change_camera).getVisibility());
    }

    @Test
    public void offCameraWifiShowsTipAndRefusesPhoto() {
        // Without joining the camera's Wi-Fi the app is off the camera network.
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_connectTip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.change_camera).getVisibility());
        activity.findViewById(R.id.take_photo).performClick();
        assertEquals(activity.getString(R.string.tip_dvr_not_connect), ShadowToast.getTextOfLatestToast());
        idleFor(1000);
        // Even after a second of clock, no preview or capture request went out: the photo is
        // refused before any network call.
        assertEquals(List.of(), preview());
    }

    @Test
    public void takePhotoReachesCameraThenFailsWhenRefused() {
        joinCameraWifi("192.72.1.1");
        MainActivity activity = launch();
        View takePhoto = activity.findViewById(R.id.take_photo);
        takePhoto.performClick();
        waitUntil(() -> activity.getString(R.string.take_photo_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        // The camera's photo folder under the temporary root holds exactly one new file.
        assertEquals(1, new File(tmp.getRoot(), "sd/Photo/F").list().length);

        // With Playback entered the camera refuses the capture, so the fail toast shows and the
        // folder still holds one file.
        camera.settings.put("Playback", "enter");
        takePhoto.performClick();
        waitUntil(() -> activity.getString(R.string.take_photo_fail_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new File(tmp.getRoot(), "sd/Photo/F").list().length);
    }

    @Test
    public void switchCameraFrontToRearAndBack() {
        joinCameraWifi("192.72.1.1");
        MainActivity activity = launch();
        // Waiting for the first poll makes the baseline count stable before the first click.
        waitUntil(() -> statusCount() == 1);
        for (String side : new String[]{"rear", "front"}) {
            // Baseline for this side; after the switch exactly one more status poll is expected.
            long status = statusCount();
            activity.findViewById(R.id.change_camera).performClick();
            waitUntil(() -> side.equals(camera.settings.get("Camera.Preview.Source.1.Camid")));
            idleFor(200);
            // The re-queried id's reply asks the status again.
            waitUntil(() -> statusCount() == status + 1);
        }
        // Each switch is a set of the id, then a fresh id query and one status poll, first to rear
        // and then back to front.
        assertEquals(List.of(CAMID, STATUS, "set&property=Camera.Preview.Source.1.Camid&value=rear", CAMID, STATUS,
                "set&property=Camera.Preview.Source.1.Camid&value=front", CAMID, STATUS), preview());
    }

    @Test
    public void fullScreenOverWindowThenBackKeyReturns() {
        MainActivity activity = launch();
        assertFullScreenThenBackKeyReturns(R.id.full_screen);
        // The back key leaves full screen without closing the activity.
        assertTrue(!activity.isFinishing());
    }
}
