/*
 * Robolectric tests for ReplayFragment, reached by tapping an entry in the remote file list opened
 * with GalleryTest.openList after GalleryTest.put creates files in the simulated camera's storage.
 * A video test steps through files, plays, pauses, seeks, fails a download of a vanished file and
 * returns to the list; a photo test deletes after confirming, downloads, registers and shares; a
 * third checks full screen and that a recreated activity asks for the list again.
 * assertListedOnceAfterOneDirRequest checks, on return to the list, the static
 * RemoteFileListFragment.list and that the camera got a single dir request.
 */
package com.renvevel.dvrPublic.fragment;

import static com.renvevel.dvrPublic.fragment.GalleryTest.openList;
import static com.renvevel.dvrPublic.fragment.GalleryTest.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.MainActivity;
import com.renvevel.dvrPublic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class ReplayFragmentTest extends CameraTestBase {

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void videoReplayStepsPlaysAndSeeks() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        // The numbers show up as the total time label: 70 gives "01:10" and 65 gives "01:05".
        File[] f = {put(this, "Normal/F/R1.MP4", 65), put(this, "Normal/F/R2.MP4", 70), put(this, "Normal/F/R3.MP4", 75)};
        // A fixed modification time makes the title, formatted from it, predictable.
        f[1].setLastModified(1600000000000L);
        // A local copy of R1 in the app's files makes the player use that path and hide the
        // download button for it.
        File local = new File(a.getExternalFilesDir(null), "Normal/R1.MP4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[1]);
        // The list is newest first, so child 1 is R2.
        openList(a, 0, 3).getChildAt(1).performClick(); // R3, R2, R1
        idleFor(100);
        IjkVideoView player = a.findViewById(R.id.ijk_video_view);
        assertEquals("http://192.72.1.1/SD/Normal/F/R2.MP4", player.getVideoPath());
        assertTrue(player.isPlaying());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(f[1].lastModified()), text(a, R.id.title));
        assertEquals("01:10", text(a, R.id.tv_time_total));
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());

        // Next moves to R1, the last entry, so next is hidden and R1 plays from the local file.
        a.findViewById(R.id.next).performClick();
        assertEquals(local.getAbsolutePath(), player.getVideoPath());
        assertEquals("01:05", text(a, R.id.tv_time_total));
        assertEquals(View.GONE, a.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.download).getVisibility());
        // Two steps back go R1 to R2 to R3; at the first entry pre is hidden.
        a.findViewById(R.id.pre).performClick();
        a.findViewById(R.id.pre).performClick();
        assertEquals("http://192.72.1.1/SD/Normal/F/R3.MP4", player.getVideoPath());
        assertEquals(View.GONE, a.findViewById(R.id.pre).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.next).getVisibility());

        // The same button toggles pause and play.
        a.findViewById(R.id.iv_plaOrPause2).performClick();
        assertFalse(player.isPlaying());
        a.findViewById(R.id.iv_plaOrPause2).performClick();
        assertTrue(player.isPlaying());

        SeekBar seek = a.findViewById(R.id.sb_time);
        // Progress 50 is half of R3's 75 s, so the player is at 37500 ms and the label shows the
        // whole seconds, "00:37".
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(37500, player.getCurrentPosition());
        assertEquals("00:37", text(a, R.id.tv_time_current));

        // A file the camera no longer has: the fail toast, and nothing is saved.
        assertTrue(f[2].delete());
        a.findViewById(R.id.download).performClick();
        waitUntil(() -> a.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(a.getExternalFilesDir(null), "Normal/R3.MP4").exists());
        // Checks that the failed download leaves no download thread looping.
        assertNoDownloadThreadLoops();

        a.findViewById(R.id.back_button).performClick();
        assertListedOnceAfterOneDirRequest(a, "R3.MP4", "R2.MP4", "R1.MP4");
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no clock left
    }

    /** Back on the list, each file is listed once and the camera was asked for it only once. */
    private void assertListedOnceAfterOneDirRequest(MainActivity a, String... names) throws Exception {
        idleFor(1000); // past the list's 800 ms first request
        Thread.sleep(500); // time for such a request and its reply
        // Lets the reply be handled on the main looper before the list is read.
        idleFor(100);
        RecyclerView list = a.findViewById(R.id.remote_recycler_view);
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            // Entries keep the newest-first order and their names end with the file name after a
            // slash.
            assertTrue(RemoteFileListFragment.list.get(i).getName().endsWith("/" + names[i]));
        }
        // Only one dir request in the whole test, so returning from the replay did not ask again.
        assertEquals(1, camera.requests.stream().filter(r -> r.contains("action=dir")).count());
    }

    @Test
    public void photoReplayDeleteAfterConfirmDownloadAndShare() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        File[] f = {put(this, "Photo/F/S1.JPG", 0), put(this, "Photo/F/S2.JPG", 0)};
        // Newest first, so child 0 is S2.
        openList(a, 4, 2).getChildAt(0).performClick(); // S2, S1
        idleFor(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.photo_player).getVisibility());
        // The photo view fetched S2's image straight from the camera's SD path.
        waitUntil(() -> camera.requests.contains("/SD/Photo/F/S2.JPG"));

        a.findViewById(R.id.delete).performClick();
        idleFor(100);
        // Pressing delete alone sends nothing; only the dialog's positive button does.
        assertFalse(camera.requests.stream().anyMatch(r -> r.contains("action=del")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitUntil(() -> a.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        // f[1] is S2, removed from the camera's storage.
        assertFalse(f[1].exists());
        idleFor(100);
        // After a delete the screen goes back to the remote list, which then holds S1 alone.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof RemoteFileListFragment);
        assertListedOnceAfterOneDirRequest(a, "S1.JPG");

        ((RecyclerView) a.findViewById(R.id.remote_recycler_view)).getChildAt(0).performClick();
        idleFor(100);
        a.findViewById(R.id.share).performClick();
        // Sharing needs a local copy, so before the download it only shows this toast.
        assertEquals(a.getString(R.string.download_before_share), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.download).performClick();
        waitUntil(() -> a.findViewById(R.id.download).getVisibility() == View.GONE);
        File local = new File(a.getExternalFilesDir(null), "Photo/S1.JPG");
        // The downloaded file matches the camera's bytes exactly.
        assertArrayEquals(Files.readAllBytes(f[0].toPath()), Files.readAllBytes(local.toPath()));
        ContentResolver cr = a.getContentResolver();
        // The saved photo is inserted into the content resolver; waiting a little more proves it
        // happens only once.
        waitUntil(() -> !shadowOf(cr).getInsertStatements().isEmpty());
        idleFor(100);
        assertEquals(1, shadowOf(cr).getInsertStatements().size()); // registered once
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a FileProvider URI of the local copy, wrapped in a chooser intent.
        assertEquals("content://com.renvevel.dvrPublic.fileprovider/files/Photo/S1.JPG", uri.toString());
    }

    @Test
    public void fullScreenOverWindowThenBackKeyReturnsThenRecreatedStartsOver() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        put(this, "Normal/F/V.MP4", 5);
        openList(a, 0, 1).getChildAt(0).performClick();
        idleFor(100);
        assertFullScreenThenBackKeyReturns(R.id.control__bar_full_screen);
        // The replay, not the list, is still the fragment in the main frame after leaving full
        // screen.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof ReplayFragment);

        controller.recreate(); // as after a change of language or dark theme: the logo, then the tabs
        MainActivity b = controller.get();
        assertTrue(b.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LogoFragment);
        idleFor(3000);
        assertTrue(b.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DvrMainFragment);
        openList(b, 0, 1); // asked again, not the list kept for the replay
        // The list after recreation caused a second dir request, so the earlier list was not
        // reused.
        assertEquals(2, camera.requests.stream().filter(r -> r.contains("action=dir")).count());
    }
}
