/*
 * Drives an over-the-air update for the camera. getRemoteVersion and download fetch data over the
 * network, and push uploads a file to the device over HTTP while reporting progress.
 * pushUpdateInformation, getFirmwareVersion and closeUpdate hand off to whichever platform object
 * PlatformManager selects. connectInternet and disconnect share connectivityManager and
 * mInternetCallback: the first binds the whole process to a cellular network with internet access,
 * and the second releases that binding. Fetching belongs between these two calls, and uploading to
 * the device belongs after disconnect, because a bound process sends every new socket through the
 * bound network, including one aimed at a local device address.
 */
package com.renvevel.dvrPublic.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import com.renvevel.MyApplication;
import com.renvevel.dvrPublic.Interface.ProgressRequestWrapper;
import com.renvevel.dvrPublic.manager.PlatformManager;
import com.renvevel.dvrPublic.util.DownloadUtil;
import com.renvevel.dvrPublic.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.renvevel.dvrPublic.manager.Constants.OTA_UPDATE_DOWNLOADS_DIRECTORY;
import static com.renvevel.dvrPublic.manager.Constants.OTA_UPDATE_DOWNLOADS_URL;
import static com.renvevel.dvrPublic.manager.Constants.OTA_UPDATE_FILE_NAME;
import static com.renvevel.dvrPublic.manager.Constants.OTA_UPDATE_MODEL;
import static com.renvevel.dvrPublic.manager.Constants.OTA_UPDATE_VERSION;

public class OtaUpdateFunction {

    public static final String TAG = "OtaUpdateFunction";
    private ProgressDialog download_progressDialog;
    /**
     * Application context taken once when the object is built; connectInternet and disconnect use
     * it to look up the connectivity service.
     */
    private Context context = MyApplication.getContext();
    private String firmwareVersion = "";
    private ConnectivityManager connectivityManager;
    /**
     * Callback registered by connectInternet, kept so that disconnect can unregister it; it is
     * null when none is registered or after disconnect.
     */
    private ConnectivityManager.NetworkCallback mInternetCallback;

    /**
     * Blocking GET of OTA_UPDATE_DOWNLOADS_URL that returns the whole response body as one string,
     * or null when the URL or the request fails with an IOException; it does network I/O on the
     * caller's thread, which Android's main thread rejects.
     */
    public String getRemoteVersion() {

        String path = null;
        HttpURLConnection http = null;
        try {
            URL connectURL = new URL(OTA_UPDATE_DOWNLOADS_URL);
            http = (HttpURLConnection) connectURL.openConnection();
            // Connecting and each read wait at most 60000 ms before throwing an IOException, which
            // is caught below.
            http.setConnectTimeout(60000);
            http.setReadTimeout(60000);
            InputStream in = http.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body of "1.0\n2.0" comes back as "1.02.0".
            while ((line = br.readLine()) != null) {
                str.append(line);
            }
            path = str.toString();
            LogUtil.i(TAG, "path = " + path);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
        return path;
    }

    /**
     * Delegates to the platform object chosen by PlatformManager.mPlatform; nothing is returned or
     * stored here.
     */
    public void getFirmwareVersion() {
        PlatformManager.getPlatformInstance().getFirmwareVersion();
    }


    public void connectInternet() {
        try {
            // bindProcessToNetwork needs API 23, so older devices do nothing; on newer ones this
            // returns at once, and the binding happens later in onAvailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = builder.build();
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        LogUtil.i(TAG, "已根据功能和传输类型找到合适的网络");
                        // From here on, new sockets and DNS lookups of the whole process use this
                        // cellular network until disconnect unbinds it.
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        LogUtil.e(TAG, "onUnavailable");
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        // Only logs; the process stays bound to the lost network until disconnect
                        // runs.
                        LogUtil.e(TAG, "onLost");
                    }
                };
                // The callback stays registered until disconnect, so onAvailable may run again
                // and rebind when a matching network returns.
                mInternetCallback = networkCallback;
                connectivityManager.requestNetwork(request, networkCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases connectInternet's callback and clears the process binding at once; the request below
     * clears it again when a cellular network becomes available, then releases itself.
     */
    public void disconnect() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mInternetCallback != null) {
                    connectivityManager.unregisterNetworkCallback(mInternetCallback);
                    mInternetCallback = null;
                }
                // Unbinding here takes effect at once, so an upload started after disconnect
                // returns uses the default network.
                connectivityManager.bindProcessToNetwork(null);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = builder.build();
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        LogUtil.i(TAG, "已根据功能和传输类型找到合适的网络");
                        connectivityManager.bindProcessToNetwork(null);
                        connectivityManager.unregisterNetworkCallback(this);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        LogUtil.e(TAG, "onUnavailable");
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        LogUtil.e(TAG, "onLost");
                    }
                };
                // If no matching network ever appears, this callback is never released, because
                // onUnavailable and onLost only log.
                connectivityManager.requestNetwork(request, networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载
     *
     * @param listener 文件下载监听
     */
    public void download(Context context, DownloadUtil.OnDownloadListener listener) {
        final ArrayList<String> urls = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        // urls and names are passed as parallel one-element lists, paired by index.
        urls.add(OTA_UPDATE_DOWNLOADS_URL);
        names.add(OTA_UPDATE_FILE_NAME);
        DownloadUtil.get().download(urls, OTA_UPDATE_DOWNLOADS_DIRECTORY, names, listener, -1);
    }

    /**
     * 更新设备OTA升级
     */
    public void pushUpdateInformation() {
        // Hands the model, version and download-directory constants, plus the literal 1, to the
        // current platform object.
        PlatformManager.getPlatformInstance().pushUpdateInformation(OTA_UPDATE_MODEL, OTA_UPDATE_VERSION, 1, OTA_UPDATE_DOWNLOADS_DIRECTORY);
    }

    /**
     * Runs the upload synchronously on the calling thread, so it must not be called on the Android
     * main thread. Returns true only when the camera answers with a success status.
     */
    public boolean push(File sourceFile, String fileName, UploadListener listener) {
        boolean result = true;
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), sourceFile))
                .build();
        // 构建带有进度监听的请求体
        ProgressRequestWrapper progressRequestWrapper = new ProgressRequestWrapper(requestBody, (bytesWritten, contentLength) -> {
            // Scales to a float from 0 to 100, e.g. 512 of 2048 bytes gives 25.0; because the
            // division is in float, a zero contentLength yields NaN or infinity instead of
            // throwing.
            listener.setPercentage(bytesWritten * 100.0f / contentLength);
        });
        Request request = new Request.Builder()
                .url("http://192.168.0.1")
                .post(progressRequestWrapper)
                .build();
        Call call = client.newCall(request);
        // try-with-resources closes the response; isSuccessful is true only for status codes 200
        // to 299.
        try (Response response = call.execute()) {
            result = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            // Connection and I/O failures give false; runtime exceptions thrown by the listener
            // are not caught here.
            result = false;
        }
        return result;
    }

    /**
     * 关闭OTA升级
     */
    public void closeUpdate() {
        PlatformManager.getPlatformInstance().closeUpdate();
    }

    /**
     * Receives upload progress as a percentage, called during push on push's calling thread.
     */
    interface UploadListener {
        void setPercentage(float percentage);
    }
}
