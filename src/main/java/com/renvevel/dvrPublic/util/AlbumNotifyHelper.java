/*
 * Registers an existing image or video file with the Android media store so that galleries can
 * list it. Each public insert method first checks that the file exists. It then builds the shared
 * columns in initCommonContentValues, adds the columns for its media type, and inserts a row into
 * the external images or videos collection. copyOrRemove then copies the file's bytes. On API 29
 * and later they go through the returned content uri into DCIM/<app name>. Earlier, they go to a
 * file from getImageFileCache, and a media-scanner broadcast for that file follows. A row whose
 * copy fails is deleted again.
 */
package com.renvevel.dvrPublic.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.renvevel.dvrPublic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumNotifyHelper {


    /**
     * Log tag, the simple class name.
     */
    public final static String TAG = AlbumNotifyHelper.class.getSimpleName();

    /**
     * 插入视频到媒体库
     *
     * @param path         视频保存路径
     * @param dateTaken    拍摄时间 {@link System#currentTimeMillis()}
     * @param durationSecs 视频时长 毫秒
     */
    public static void insertVideoToMediaStore(Context context, String path, long dateTaken, long durationSecs) {
        // Width and height of 0 leave those columns unset, because the full overload writes only
        // positive sizes; the last argument is passed on as durationMills and is stored only when
        // positive.
        insertVideoToMediaStore(context, path, dateTaken, 0, 0, durationSecs);
    }

    /**
     * 插入图片文件到媒体库
     *
     * @param path      图片路径
     * @param dateTaken 拍摄时间 {@link System#currentTimeMillis()}
     */
    public static void insertImageToMediaStore(Context context, String path, long dateTaken) {
        // Width and height of 0 mean neither column is written.
        insertImageToMediaStore(context, path, dateTaken, 0, 0);
    }

    /**
     * Builds the columns shared by images and videos: title and display name from the file name,
     * times, size, and where the entry lives. That is the absolute DATA path before API 29 and a
     * DCIM folder named after the app from API 29 on.
     */
    private static ContentValues initCommonContentValues(Context context, String path, long dateTaken) {
        ContentValues values = new ContentValues();
        //文件实例
        final File file = new File(path);
        // Callers already pass a wrapped time, so this changes nothing for a positive value and
        // only turns 0 or a negative value into the current time.
        final long dateTakenWrap = getTimeWrap(dateTaken);

        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // DATE_MODIFIED and DATE_ADDED are in seconds; callers store the same time in milliseconds
        // as DATE_TAKEN.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTakenWrap / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateTakenWrap / 1000);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getString(R.string.app_name));
            // The media store refuses an app's _data from API 34 (ignores it from 29).
            values.remove(MediaStore.MediaColumns.DATA);
        }

        // The size is taken from the source file, which is the same file copyFile later copies
        // into the new entry.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * A missing file only logs an error and returns, leaving the media store untouched.
     */
    public static void insertImageToMediaStore(Context context, String path, long dateTaken, int width, int height) {
        if (!checkFile(path)) {
            return;
        }

        final long dateTakenWrap = getTimeWrap(dateTaken);

        ContentValues values = initCommonContentValues(context, path, dateTakenWrap);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTakenWrap);

        values.put(MediaStore.MediaColumns.ORIENTATION, 0);

        // Size columns are written only above API 16 and only for positive values, so 0 means
        // unknown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.MediaColumns.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.MediaColumns.HEIGHT, height);
            }
        }

        // The MIME type is decided by the file suffix alone.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getPhotoMimeType(path));

        // If insert returns null, copyOrRemove copies nothing and has no row to delete.
        Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        copyOrRemove(context, path, uri);

        // Before API 29 the copy sits in the app's Pictures folder, so the scanner is asked to
        // index that copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The substring keeps the leading slash, e.g. "/sd/dvr/a.jpg" gives "/a.jpg", so this
            // is the same file copyFile wrote.
            File scanFile = getImageFileCache(context, path.substring(path.lastIndexOf("/")));
            intent.setData(Uri.fromFile(scanFile));
            context.sendBroadcast(intent);
        }

    }

    /**
     * Same flow as the image insert but against the video collection; durationMills is stored only
     * when positive, and no orientation is set.
     */
    public static void insertVideoToMediaStore(Context context, String path, long dateTaken, int width, int height, long durationMills) {
        if (!checkFile(path)) {
            return;
        }

        final long dateTakenWrap = getTimeWrap(dateTaken);
        ContentValues values = initCommonContentValues(context, path, dateTakenWrap);

        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTakenWrap);

        if (durationMills > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, durationMills);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.MediaColumns.WIDTH, width);
            }

            if (height > 0) {
                values.put(MediaStore.MediaColumns.HEIGHT, height);
            }
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, getVideoMimeType(path));

        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        copyOrRemove(context, path, uri);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // For videos too, the scanned file is the copy placed in the Pictures-based folder by
            // copyFile.
            File scanFile = getImageFileCache(context, path.substring(path.lastIndexOf("/")));
            intent.setData(Uri.fromFile(scanFile));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Matches on the suffix after lower-casing, e.g. "A.PNG" gives image/png; any other suffix
     * falls back to image/jpeg.
     */
    private static String getPhotoMimeType(String path) {
        path = path.toLowerCase();
        if (path.endsWith("jpg") || path.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (path.endsWith("png")) {
            return "image/png";
        } else if (path.endsWith("gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * "clip.3GP" gives video/3gpp; anything other than mp4, mpeg4 or 3gp is reported as video/mp4.
     */
    private static String getVideoMimeType(String path) {
        path = path.toLowerCase();
        if (path.endsWith("mp4") || path.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (path.endsWith("3gp")) {
            return "video/3gpp";
        }
        return "video/mp4";
    }

    /**
     * Treats 0 or a negative time as unset and uses the current time in milliseconds instead.
     */
    private static long getTimeWrap(long dateModified) {
        return dateModified <= 0 ? System.currentTimeMillis() : dateModified;
    }


    /**
     * Only existence is checked, so a directory also passes.
     */
    private static boolean checkFile(String path) {
        boolean isExists = true;
        final File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "文件不存在 path = " + path);
            isExists = false;
        }
        return isExists;
    }

    /**
     * insert may return null, and copyFile then returns false without copying. An entry whose copy
     * failed is removed again.
     */
    private static void copyOrRemove(Context context, String path, Uri uri) {
        if (!copyFile(context, path, uri) && uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Copies the source file into the target of a new media-store row and returns true only when
     * the whole file was read and written. A null uri, a null stream, a missing source or any
     * exception gives false, which copyOrRemove turns into deleting the row. Before API 29 the uri
     * serves only as a non-null check, and the bytes go to the cache file.
     */
    public static boolean copyFile(Context context, String path, Uri uri) {
        if (uri == null) {
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        InputStream is = null;
        OutputStream os = null;
        try {
            // getImageFileCache returns null from API 29 on, so write through the content uri there
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                os = contentResolver.openOutputStream(uri);
            } else {
                os = new FileOutputStream(getImageFileCache(context, path
                        .substring(path.lastIndexOf("/"))));
            }

            if (os == null) {
                return false;
            }

            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);

                return copyFileWithStream(os, is);
            }

            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Copies is into os chunk by chunk until read returns -1, flushing after each chunk; both
     * streams are closed here whether or not the copy succeeds.
     */
    private static boolean copyFileWithStream(OutputStream os, InputStream is) {
        if (os == null || is == null) {
            return false;
        }

        try {
            byte[] buffer = new byte[1444];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                os.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * From API 29 on, null is returned, and copyFile writes through the content uri instead.
     * Earlier, the folder Pictures/<app name>/<app name> under external storage is created on
     * demand and name is appended; callers pass a name that begins with a slash.
     */
    public static File getImageFileCache(Context context, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        } else {
            File sdCardDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES + File.separator
                    + context.getString(R.string.app_name) + File.separator
                    + context.getString(R.string.app_name));
            if (!sdCardDir.exists()) {
                sdCardDir.mkdirs();
            }
            return new File(sdCardDir + File.separator + name);
        }
    }
}
