/*
 * Downloads one or more files with OkHttp into a directory, one after another, and registers each
 * file with the media store. download takes parallel lists of urls and file names and fetches the
 * first pair asynchronously, writing it to disk and reporting progress. It then removes that pair
 * from both lists and calls itself again, until one pair remains. onDownloadSuccess fires only for
 * the last file, and any failure stops the chain. The client for the current file is kept so that
 * cancel can stop its calls.
 */
package com.renvevel.dvrPublic.util;

import com.renvevel.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * Lazily created shared instance.
     */
    private static DownloadUtil downloadUtil;
    private Request request;
    private OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {

    }

    /**
     * url and destFileName must be non-empty and the same size; they are emptied from the front as
     * files finish, so the caller's lists change. Type 0 registers images, 1 registers videos, and
     * any other value skips the media store. Callbacks run on OkHttp's background thread.
     */
    public void download(final ArrayList<String> url, String destFileDir, final ArrayList<String> destFileName, final OnDownloadListener listener, int type) {
        request = new Request.Builder()
                .url(url.get(0))
                .build();

        // A new client is made for each file; okHttpClient always refers to the one for the
        // current file, which is the one cancel acts on.
        okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the chain, and the remaining files are not tried.
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File file = new File(destFileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File downloadFile = new File(file, destFileName.get(0));
                try {
                    is = response.body().byteStream();
                    // An error status, such as 404 for a file the camera no longer has, is a failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(downloadFile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of the reported content length, e.g. 512 of 2048 bytes gives 25. An
                        // unknown length (-1) gives 0.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        listener.onDownloading(destFileName.get(0), progress);
                    }
                    fos.flush();
                    if (type == 0) {
                        AlbumNotifyHelper.insertImageToMediaStore(MyApplication.getContext()
                                , downloadFile.getAbsolutePath(), System.currentTimeMillis());
                    } else if (type == 1) {
                        AlbumNotifyHelper.insertVideoToMediaStore(MyApplication.getContext()
                                , downloadFile.getAbsolutePath(), System.currentTimeMillis()
                                , 60);
                    }
                    // With one pair left the job is done; otherwise the finished pair is dropped
                    // and the next one starts.
                    if (url.size() == 1) {
                        listener.onDownloadSuccess(downloadFile);
                    } else {
                        url.remove(0);
                        destFileName.remove(0);
                        download(url, destFileDir, destFileName, listener, type);
                    }

                } catch (Exception e) {
                    // Any error, including an error status or a media-store failure, reports
                    // failure and stops the remaining downloads; a partly written file stays on
                    // disk.
                    listener.onDownloadFailed(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Cancels every queued and running call of the current client; OkHttp reports a canceled call
     * through onFailure, so listeners see onDownloadFailed.
     */
    public void cancel() {
        okHttpClient.dispatcher().cancelAll();
    }

    public interface OnDownloadListener {

        void onDownloadSuccess(File file);

        /**
         * The first argument receives the destination file name, not the url, along with a percent
         * from 0 to 100.
         */
        void onDownloading(String url, int progress);

        void onDownloadFailed(Exception e);
    }
}
