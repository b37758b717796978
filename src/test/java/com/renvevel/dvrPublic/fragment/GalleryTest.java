/*
 * Checks the gallery end to end against the MStar camera server: the six categories, paging in
 * playback mode, edit mode, delete one file after another, download into app storage and
 * MediaStore, and the local Movies list. put writes files straight onto the server's SD folder,
 * openList drives the UI from the Gallery tab to a filled list, and text reads a row's label. Each
 * remote test launches first and then joins the camera's Wi-Fi, because a category opened off that
 * network only shows a toast.
 */
package com.renvevel.dvrPublic.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvevel.dvrPublic.CameraTestBase;
import com.renvevel.dvrPublic.MainActivity;
import com.renvevel.dvrPublic.R;
import com.renvevel.dvrPublic.manager.FragmentHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class GalleryTest extends CameraTestBase {

    /** Puts a file on the camera's SD card: a JPEG, or an MP4 whose 'mvhd' box gives its length. */
    static File put(CameraTestBase t, String name, int seconds) throws Exception {
        // The path is relative to the sd folder CameraTestBase gives MstarCamera, so the server
        // lists the file straight away.
        File f = new File(t.tmp.getRoot(), "sd/" + name);
        // A name ending in JPG gets an 8 by 8 black JPEG; any other name is written as an MP4.
        if (name.endsWith("JPG")) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        } else {
            // 36 bytes: a 'moov' box of size 36 holding one 'mvhd' box of size 28. After the mvhd
            // header come version, flags and creation time (8 zero bytes), modification time 0,
            // timescale 1 and the duration, so 5 given here reads back as 5 / 1 = 5 s.
            Files.write(f.toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28)
                    .put("mvhd".getBytes()).putLong(0).putInt(0).putInt(1).putInt(seconds).array());
        }
        // A fixed modification time keeps every file's date the same from run to run.
        f.setLastModified(1700000000000L);
        return f;
    }

    /** Taps the category on the Gallery tab, lets the first request go and waits for n rows. */
    static RecyclerView openList(MainActivity a, int category, int n) throws Exception {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(100);
        ((RecyclerView) a.findViewById(R.id.gallery_list)).getChildAt(category).performClick();
        idleFor(800);
        RecyclerView list = a.findViewById(R.id.remote_recycler_view);
        // The wait is on the adapter's count; the idle after it lets the new rows be laid out
        // before callers read the children.
        waitUntil(() -> list.getAdapter().getItemCount() == n);
        idleFor(100);
        return list;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void sixCategoriesOpenTheirListOnlyOnTheCameraWifi() throws Exception {
        MainActivity a = launch();
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleFor(100);
        RecyclerView grid = a.findViewById(R.id.gallery_list);
        // Two columns, so the six categories fill three rows.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) {
            titles[i] = text(grid.getChildAt(i), R.id.title);
        }
        assertArrayEquals(new String[]{a.getString(R.string.normal_front_fragment_title), a.getString(R.string.normal_rear_fragment_title),
                a.getString(R.string.event_front_fragment_title), a.getString(R.string.event_rear_fragment_title),
                a.getString(R.string.photo_front_fragment_title), a.getString(R.string.photo_rear_fragment_title)}, titles);
        // Position 3 is the rear event list; before the Wi-Fi is joined, the tap only shows the
        // not-connected toast.
        grid.getChildAt(3).performClick();
        assertEquals(a.getString(R.string.tip_dvr_not_connect), ShadowToast.getTextOfLatestToast());

        joinCameraWifi("192.72.1.1");
        // The file sits in the R folder, so opening position 3 sends a reardir request rather than
        // dir.
        put(this, "Event/R/e.MP4", 5);
        openList(a, 3, 1);
        assertTrue(camera.requests.contains("/cgi-bin/Config.cgi?action=set&property=Playback&value=enter"));
        // count=16 from=0 is the first page.
        assertTrue(camera.requests.contains("/cgi-bin/Config.cgi?action=reardir&property=Event&format=all&count=16&from=0"));
    }

    @Test
    public void listPagesByPlaybackModeAndEditMode() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        for (int i = 10; i < 30; i++) {
            // Twenty one-minute files, L10 to L29, need two pages of 16: from=0 and from=16, which
            // the next checks expect.
            put(this, "Normal/F/L" + i + ".MP4", 60);
        }
        RecyclerView list = openList(a, 0, 20);
        assertTrue(camera.requests.contains("/cgi-bin/Config.cgi?action=set&property=Playback&value=enter"));
        assertTrue(camera.requests.contains("/cgi-bin/Config.cgi?action=dir&property=Normal&format=all&count=16&from=0"));
        assertTrue(camera.requests.contains("/cgi-bin/Config.cgi?action=dir&property=Normal&format=all&count=16&from=16"));
        // Row 0 shows L29, the last of the names.
        assertEquals("L29.MP4", text(list.getChildAt(0), R.id.file_name));
        // The thumbnail is asked for at /thumb/ plus the file's camera path.
        waitUntil(() -> camera.requests.contains("/thumb/Normal/F/L29.MP4"));

        a.findViewById(R.id.edit_button).performClick();
        idleFor(100);
        for (int id : new int[]{R.id.select_all, R.id.cancel_select_all, R.id.navigation_bar}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Select all must check every visible row, and cancel must clear them again.
        a.findViewById(R.id.select_all).performClick();
        idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
            assertTrue(box.isShown() && box.isChecked());
        }
        a.findViewById(R.id.cancel_select_all).performClick();
        idleFor(100);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        list.getChildAt(0).performLongClick();
        idleFor(100);
        assertEquals(View.GONE, a.findViewById(R.id.navigation_bar).getVisibility());

        // Back leaves the list, and the playback exit request must follow.
        a.onBackPressed();
        idleFor(100);
        waitUntil(() -> camera.requests.contains("/cgi-bin/Config.cgi?action=set&property=Playback&value=exit"));
        // The rear normal list has no files, so openList waits for zero rows and the empty page
        // shows.
        openList(a, 1, 0);
        waitUntil(() -> a.findViewById(R.id.empty_page).isShown());
    }

    @Test
    public void deleteSelectedOneAfterAnotherAndReloadOnFailure() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        File[] f = {put(this, "Normal/F/D1.MP4", 1), put(this, "Normal/F/D2.MP4", 1), put(this, "Normal/F/D3.MP4", 1),
                put(this, "Normal/F/D4.MP4", 1)};
        RecyclerView list = openList(a, 0, 4); // D4, D3, D2, D1
        a.findViewById(R.id.edit_button).performClick();
        idleFor(100);
        // With the order D4, D3, D2, D1, rows 1 and 3 select D3 and D1, which are f[2] and f[0]
        // below.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        a.findViewById(R.id.delete).performClick();
        waitUntil(() -> {
            idleFor(100);
            return a.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(f[0].exists() || f[2].exists());
        assertTrue(f[1].exists() && f[3].exists());
        // In the del request the folder separators are written as $.
        String del = "/cgi-bin/Config.cgi?action=del&property=$SD$Normal$F$";
        int i = camera.requests.indexOf(del + "D1.MP4");
        // The deletes go out one after another, D1's before D3's.
        assertTrue(i >= 0 && camera.requests.indexOf(del + "D3.MP4") > i);
        idleFor(100);
        // Two rows remain once the deleted ones drop out.
        assertEquals(2, list.getChildCount());

        // The camera refuses a file it no longer has: the fail toast, and the list is asked again.
        f[1].delete();
        // The list is now D4, D2, so row 1 is D2, whose file was just removed from the card.
        list.getChildAt(1).performClick();
        a.findViewById(R.id.delete).performClick();
        // The second dir request is the reload after the refusal; with D2 gone, it returns only
        // D4.
        waitUntil(() -> a.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast())
                && camera.requests.stream().filter(r -> r.contains("action=dir")).count() == 2 && list.getAdapter().getItemCount() == 1);
        // A pause and an idle let any reply still under way reach the list before the last checks.
        Thread.sleep(300);
        idleFor(100);
        assertEquals(1, list.getChildCount());
        assertEquals("D4.MP4", text(list.getChildAt(0), R.id.file_name));
    }

    @Test
    public void downloadSelectedIntoFilesByTypeAndMediaStore() throws Exception {
        MainActivity a = launch();
        joinCameraWifi("192.72.1.1");
        File[] f = {put(this, "Event/F/W1.MP4", 7), put(this, "Event/F/W2.MP4", 8)};
        // Position 2 is the front event list; Event/F holds both files.
        openList(a, 2, 2);
        a.findViewById(R.id.edit_button).performClick();
        a.findViewById(R.id.select_all).performClick();
        a.findViewById(R.id.download).performClick();
        // The progress dialog shows while the downloads run and is gone once the success toast
        // appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Each downloaded file makes one MediaStore insert, so the wait ends when both are in.
        waitUntil(() -> shadowOf(cr).getInsertStatements().size() == 2);
        long now = System.currentTimeMillis() / 1000;
        for (File file : f) {
            // A download lands under the app's external files dir, in a folder named after the
            // category, here Event.
            File local = new File(a.getExternalFilesDir(null), "Event/" + file.getName());
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(local.toPath()));
            // Each insert goes to the video collection with the file's name and a DATE_ADDED, in
            // seconds, within a minute of now.
            assertTrue(shadowOf(cr).getInsertStatements().stream().anyMatch(s -> s.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                    && file.getName().equals(s.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
                    && Math.abs(now - s.getContentValues().getAsLong(MediaStore.MediaColumns.DATE_ADDED)) < 60));
        }
        waitUntil(() -> a.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNoDownloadThreadLoops();

        // Files the camera no longer has: the fail toast, and nothing is saved.
        for (File file : f) {
            // Both the camera's files and the local copies are removed, so the second download has
            // nothing to fetch and no copy from the first run can pass the final check.
            assertTrue(file.delete() && new File(a.getExternalFilesDir(null), "Event/" + file.getName()).delete());
        }
        a.findViewById(R.id.edit_button).performClick();
        a.findViewById(R.id.select_all).performClick();
        a.findViewById(R.id.download).performClick();
        // A failed download leaves no partial file in Event.
        waitUntil(() -> a.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(a.getExternalFilesDir(null), "Event/" + f[0].getName()).exists()
                || new File(a.getExternalFilesDir(null), "Event/" + f[1].getName()).exists());
        assertNoDownloadThreadLoops();
    }

    @Test
    public void localListShowsMoviesWithNamesAndThumbnails() throws Exception {
        // Robolectric gives real host paths, and the local list reads this folder.
        File dir = new File("/sdcard/Movies/");
        dir.mkdirs();
        File jpg = new File(dir, "gallerytest.JPG");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        try {
            MainActivity a = launch();
            // The local list is switched in directly, not through a tab.
            FragmentHelper.switchFragment(new LocalFileListFragment(), FragmentHelper.FADE, "local");
            idleFor(100);
            RecyclerView list = a.findViewById(R.id.recycleView_file_list);
            // Exactly one row is expected, so the folder must hold nothing else while the test
            // runs.
            assertEquals(1, list.getChildCount());
            assertEquals("gallerytest.JPG", text(list.getChildAt(0), R.id.tx_item_name));
            ImageView thumb = list.getChildAt(0).findViewById(R.id.iv_item_thumb);
            // The thumbnail arrives later, so the drawable is polled instead of read at once.
            waitUntil(() -> thumb.getDrawable() != null);
        } finally {
            jpg.delete();
            dir.delete(); // only when empty
            // The parent, /sdcard, is removed too, again only when empty.
            dir.getParentFile().delete();
        }
    }
}
