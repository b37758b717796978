/*
 * Sends camera commands as asynchronous GET requests on one shared OkHttpClient. Each reply body
 * is handed, together with its request URL, to DataParseUtil.parseAllData, which picks the event
 * to post.
 */
package com.renvevel.dvrPublic.mstar;

import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MstarClient {
    public static final String TAG = "MstarClient";

    private static OkHttpClient mOkHttpClient = new OkHttpClient();
    public static MstarClient mMstarClient;

    public static void sendCommand(String command) {
        final Request request = new Request.Builder()
                .url(command)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        LogUtil.d(TAG,command);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Runs on an OkHttp worker thread; the URL, not the reply, decides how the body is
                // routed.
                DataParseUtil.parseAllData(command, response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, so no event is posted for it.
                LogUtil.d(TAG,e.getMessage());
            }
        });
    }

    public static void init(){
        if (mMstarClient == null) {
            mMstarClient = new MstarClient();
        }
        // Runs on every call, even when the client already exists.
        CameraManager.setConnection(true);
    }
}
