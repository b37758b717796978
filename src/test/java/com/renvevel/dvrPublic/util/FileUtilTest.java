/*
 * Checks FileUtil against real files under Robolectric. It creates one file in each AmbaCommand
 * local folder, expects FileUtil.refresh to fill the matching CameraManager path list with it,
 * then checks how deleting a file and clearing a folder behave, and looks up a file in the update
 * folder. A second test adds an image and a video through AlbumNotifyHelper and reads both back
 * from MediaStore with a ContentResolver, checking MIME type and content.
 */
package com.renvevel.dvrPublic.util;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvevel.MyApplication;
import com.renvevel.dvrPublic.amba.AmbaCommand;
import com.renvevel.dvrPublic.manager.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /**
     * Writes the file's own name as its content, so bytes read back later show which file they
     * came from. The parent folders are created first, and the absolute path is returned because
     * that is the form the CameraManager lists are compared against.
     */
    private static String make(String folder, String name) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return file.getAbsolutePath();
    }

    @Test
    public void refreshListDeleteAndRead() throws Exception {
        String video = make(AmbaCommand.LOCAL_VIDEO_PATH, "v.mp4");
        String photo = make(AmbaCommand.LOCAL_PHOTO_PATH, "p.jpg");
        String event = make(AmbaCommand.LOCAL_EVENT_PATH, "e.mp4");
        String parking = make(AmbaCommand.LOCAL_PARKING_PATH, "k.mp4");
        FileUtil.refresh();
        assertEquals(Arrays.asList(video), CameraManager.getVideoPath());
        assertEquals(Arrays.asList(photo), CameraManager.getPhotoPath());
        assertEquals(Arrays.asList(event), CameraManager.getEventPath());
        assertEquals(Arrays.asList(parking), CameraManager.getParkingPath());
        // A folder that does not exist must give null, not an empty list.
        assertNull(FileUtil.getFilesAllName(AmbaCommand.LOCAL_VIDEO_PATH + "none"));

        // Deleting a directory path is refused; a file deletes once and then reports false because
        // it is already gone.
        assertFalse(FileUtil.deleteFile(AmbaCommand.LOCAL_VIDEO_PATH));
        assertTrue(FileUtil.deleteFile(video));
        assertFalse(FileUtil.deleteFile(video));
        assertFalse(new File(video).exists());

        File top = new File(AmbaCommand.LOCAL_PHOTO_PATH).getParentFile();
        // With false, the folder's contents go but the folder itself stays; the call with true
        // below removes the folder too.
        FileUtil.deleteFolderFile(top.getPath(), false);
        assertTrue(top.isDirectory());
        assertEquals(0, top.list().length);
        FileUtil.deleteFolderFile(top.getPath(), true);
        assertFalse(top.exists());

        make(FileUtil.getSDPATH() + "cj1005/Update/", "fw.txt");
        // getFile is expected to find the file in the update folder by bare name and return that
        // name.
        assertEquals("fw.txt", FileUtil.getFile("fw.txt"));
    }

    /** The MIME type and bytes the media store keeps under that name. */
    private static String stored(Uri table, String name) throws Exception {
        ContentResolver r = MyApplication.getContext().getContentResolver();
        // The second resource's initialiser calls moveToFirst, which positions the cursor for the
        // getString below. When no row matches, the id -1 makes opening the stream fail, so the
        // test errors instead of reading the wrong entry.
        try (Cursor c = r.query(table, new String[]{"_id", "mime_type"}, "_display_name=?", new String[]{name}, null);
             InputStream in = r.openInputStream(ContentUris.withAppendedId(table, c.moveToFirst() ? c.getLong(0) : -1))) {
            // Gives, for example, "image/png a.png": the stored MIME type, then the bytes that
            // make wrote, which are the file name.
            return c.getString(1) + " " + new String(in.readAllBytes());
        }
    }

    @Test
    public void insertsImageAndVideoIntoMediaStore() throws Exception {
        Context context = MyApplication.getContext();
        // Both source files are made in the app's cache folder, and each name doubles as its
        // content for the check in stored.
        AlbumNotifyHelper.insertImageToMediaStore(context, make(context.getCacheDir().getPath(), "a.png"), 0);
        AlbumNotifyHelper.insertVideoToMediaStore(context, make(context.getCacheDir().getPath(), "b.mp4"), 0, 5000);
        assertEquals("image/png a.png", stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png"));
        assertEquals("video/mp4 b.mp4", stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "b.mp4"));
    }
}
