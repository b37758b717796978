/*
 * Robolectric tests for the settings tab of MainActivity against the simulated camera.
 * openSettings launches and selects the tab, and small helpers read a switch, a radio group's
 * checked id or the exposure seek bar; shown() compares all seven widgets at once so waitUntil can
 * poll until the camera's replies fill them. The tests cover values read from the camera, changes
 * sent and kept, refusal off the camera's Wi-Fi, format, reset and time sync only on confirm, the
 * about page, and Wi-Fi name and password checks. sent() counts logged requests containing a given
 * text.
 */
package com.renvevel.dvrPublic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.MainActivity;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.widget.SettingItemView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingFragmentTest extends CameraTestBase {
    /**
     * Set by openSettings, or directly by a test that must not join the camera's Wi-Fi, before any
     * helper reads a view.
     */
    private MainActivity a;

    /** Launches and selects the Settings tab, whose onResume asks the camera's values. */
    private void openSettings() {
        a = launch();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idleFor(500);
    }

    private boolean on(int item) {
        return ((SettingItemView) a.findViewById(item)).getSwitchStatus();
    }

    private int checked(int group) {
        return ((RadioGroup) a.findViewById(group)).getCheckedRadioButtonId();
    }

    private SeekBar ev() {
        return a.findViewById(R.id.exposure_seek_bar);
    }

    private boolean shown(boolean mic, boolean stamp, int gsensor, int clip, int lcd, int date, int ev) {
        return on(R.id.mic_rec_item) == mic && on(R.id.time_stamp) == stamp && checked(R.id.rg_gsensor) == gsensor
                && checked(R.id.rg_recordTime) == clip && checked(R.id.rg_autoPower) == lcd
                && checked(R.id.rg_date_format) == date && ev().getProgress() == ev;
    }

    private long sent(String part) {
        return camera.requests.stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void showsTheCameraValues() {
        String[] values = {"MuteStatus", "ON", "TimeStamp", "OFF", "GSensor", "LEVEL4", "VideoClipTime", "3MIN",
                "LCDPower", "7SEC", "TimeFormat", "DMY", "EV", "EVP100"};
        // The array holds key and value pairs, so the loop steps by two and prefixes each key.
        for (int i = 0; i < values.length; i += 2) {
            camera.settings.put("Camera.Menu." + values[i], values[i + 1]);
        }
        joinCameraWifi("192.72.1.1");
        openSettings();
        // As the test expects, LEVEL4 shows as the low G-sensor button, 7SEC as the seven-second
        // screen-off button and EVP100 as progress 9.
        waitUntil(() -> shown(true, false, R.id.gsensor_low, R.id.record_time_3min, R.id.auto_shut_7sec,
                R.id.date_format_dmy, 9));
    }

    @Test
    public void changesAreSentAndKept() {
        joinCameraWifi("192.72.1.1");
        openSettings();
        // These are the values shown when the test has put no settings into the camera.
        waitUntil(() -> shown(true, true, R.id.gsensor_mid, R.id.record_time_1min, R.id.auto_shut_1min,
                R.id.date_format_ymd, 6));
        // Baseline so the seven toasts below are counted from here.
        int toasts = ShadowToast.shownToastCount();
        for (int id : new int[]{R.id.mic_rec_item, R.id.time_stamp, R.id.gsensor_high, R.id.record_time_5min,
                R.id.auto_shut_off, R.id.date_format_mdy}) {
            a.findViewById(id).performClick();
        }
        // Progress 12 is sent as EVP200 once tracking stops; with the six clicks that makes seven
        // replies, each with its toast.
        ev().setProgress(12);
        shadowOf(ev()).getOnSeekBarChangeListener().onStopTrackingTouch(ev());
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 7);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Compares the start of the settings map's text, so both the values and their order in the
        // map must match.
        assertTrue(camera.settings.toString().startsWith("{Camera.Menu.MuteStatus=OFF, Camera.Menu.VideoClipTime=5MIN, "
                + "Camera.Menu.GSensor=LEVEL0, Camera.Menu.LCDPower=ON, Camera.Menu.TimeStamp=OFF, Camera.Menu.TimeFormat=MDY, "
                + "Camera.Menu.EV=EVP200,"));
    }

    @Test
    public void offTheCameraWifiOneToastAndNoRequest() {
        a = launch();
        // Taken before the tab is selected, so the two toasts counted below include one shown on
        // opening the tab.
        int toasts = ShadowToast.shownToastCount();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idleFor(500);
        a.findViewById(R.id.mic_rec_item).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Not connected to the camera", ShadowToast.getTextOfLatestToast());
        // The refused click leaves the switch as it was.
        assertFalse(on(R.id.mic_rec_item));
        ev().setProgress(9); // before any EV reply
        shadowOf(ev()).getOnSeekBarChangeListener().onStopTrackingTouch(ev());
        // Neither the click nor the seek sent anything to the camera.
        assertTrue(camera.requests.isEmpty());
    }

    /** Opens the item's dialog, checks its message and presses the button; the dialog closes. */
    private void answer(int item, int message, int button) {
        a.findViewById(item).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(message), ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.findViewById(button).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void formatResetAndSyncTimeOnlyOnConfirm() throws Exception {
        // A file in the camera's video folder, which a successful format removes.
        File video = new File(tmp.getRoot(), "sd/Normal/F/a.MP4");
        assertTrue(video.createNewFile());
        // Set to OFF so the factory reset can be seen restoring LEVEL2.
        camera.settings.put("Camera.Menu.GSensor", "OFF");
        joinCameraWifi("192.72.1.1");
        openSettings();
        // Cancelling each dialog sends nothing; the count of three below proves only the confirmed
        // ones went out.
        answer(R.id.sdcard_format, R.string.sdcard_format_tips, R.id.btn_negative);
        answer(R.id.reset_item, R.string.factory_reset_message, R.id.btn_negative);
        answer(R.id.sync_item, R.string.synchronization_time_message, R.id.btn_negative);
        answer(R.id.sdcard_format, R.string.sdcard_format_tips, R.id.btn_positive);
        answer(R.id.reset_item, R.string.factory_reset_message, R.id.btn_positive);
        waitUntil(() -> !video.exists() && "LEVEL2".equals(camera.settings.get("Camera.Menu.GSensor")));
        // The time is sent with dollar signs between the fields; formatting before and after the
        // click covers a minute change in between.
        SimpleDateFormat format = new SimpleDateFormat("yyyy$MM$dd$HH$mm$");
        String before = format.format(new Date());
        answer(R.id.sync_item, R.string.synchronization_time_message, R.id.btn_positive);
        waitUntil(() -> camera.settings.containsKey("TimeSettings"));
        String sent = camera.settings.get("TimeSettings");
        assertTrue(sent, sent.equals(before) || sent.equals(format.format(new Date())));
        // Exactly one request each for format, reset and time sync.
        assertEquals(3, sent("property=SD0") + sent("property=FactoryReset") + sent("property=TimeSettings"));
        // Without an SD card the camera answers the format with an error: the fail toast.
        assertTrue(new File(tmp.getRoot(), "sd").renameTo(new File(tmp.getRoot(), "no card")));
        // The dialog still shows; the error reply turns into the "Failed" toast.
        answer(R.id.sdcard_format, R.string.sdcard_format_tips, R.id.btn_positive);
        waitUntil(() -> ShadowToast.showedToast("Failed"));
    }

    @Test
    public void aboutShowsAppAndFirmwareVersions() {
        camera.settings.put("Camera.Menu.FWversion", "V2.0.1");
        joinCameraWifi("192.72.1.1");
        openSettings();
        a.findViewById(R.id.about_item).performClick();
        idleFor(100);
        // The app version comes from the app itself, the firmware version from the camera's reply.
        assertEquals("App version 1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        waitUntil(() -> "Firmware version: V2.0.1".equals(((TextView) a.findViewById(R.id.tv_FwVer)).getText().toString()));
        a.findViewById(R.id.back_button).performClick();
        idleFor(100);
        // Back from the about page returns to the main tabs fragment.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DvrMainFragment);
    }

    @Test
    public void wifiShownThenSetOrRefused() {
        camera.settings.put("Net.WIFI_AP.SSID", "HomeCam");
        camera.settings.put("Net.WIFI_AP.CryptoKey", "secret99");
        joinCameraWifi("192.72.1.1");
        openSettings();
        a.findViewById(R.id.wifi_item).performClick();
        idleFor(100);
        EditText ssid = a.findViewById(R.id.ssid), password = a.findViewById(R.id.password);
        waitUntil(() -> "HomeCam".equals(ssid.getText().toString()));
        assertEquals("secret99", password.getText().toString());
        int toasts = ShadowToast.shownToastCount();
        // A seven-character password, an empty SSID and a fifteen-character SSID are each refused
        // with one toast and no request.
        for (String[] pair : new String[][]{{"HomeCam", "1234567"}, {"", "12345678"}, {"123456789012345", "12345678"}}) {
            ssid.setText(pair[0]);
            password.setText(pair[1]);
            a.findViewById(R.id.confirm).performClick();
        }
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.illegal_input), ShadowToast.getTextOfLatestToast());
        // Ampersand, hash, space and plus must reach the camera unchanged in both values.
        ssid.setText("Car&Cam #1+2");
        password.setText("ab&cd#e f+g");
        a.findViewById(R.id.confirm).performClick();
        // The camera's Wi-Fi reset count shows the change was applied once.
        waitUntil(() -> "1".equals(camera.settings.get("Net.ResetCount")));
        assertEquals("Car&Cam #1+2", camera.settings.get("Net.WIFI_AP.SSID"));
        assertEquals("ab&cd#e f+g", camera.settings.get("Net.WIFI_AP.CryptoKey"));
        // The SSID was set in a single request, after the three refused attempts sent none.
        assertEquals(1, sent("property=Net.WIFI_AP.SSID&value"));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.tip_wifi_change_succeed)));
        idleFor(100);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DvrMainFragment);
    }
}
