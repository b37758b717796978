/*
 * Parses the camera's JSON replies and dispatches them. jsonParseAllData first rebuilds complete
 * messages from fragments kept in a shared buffer. It then checks the text for fixed reply
 * markers. Each match triggers a text-slicing parser, which stores values in CameraManager or
 * posts a Message on EventBus. JsonParseToken is called separately by AmbaClient.initToken.
 */
package com.renvevel.dvrPublic.amba;

import com.renvevel.dvrPublic.manager.CameraManager;
import com.renvevel.dvrPublic.util.LogUtil;
import com.renvevel.dvrPublic.util.Message;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Json parsing class
 */
public class JsonParseUtil {
    private static final String TAG = "JsonParseUtil";
    /**
     * Every marker requires rval 0, so replies with another rval never match. The decimal ids are
     * the hex ids AmbaCommand sends: 268435458 is 0x10000002, 1539 is 0x603 and 1281 is 0x501.
     */
    private static final String DVR_TOKEN_FLAG = "rval\":0,\"msg_id\":257";
    private static final String LIST_INFO_FLAG = "rval\":0,\"msg_id\":268435458";
    private static final String WIFI_INFO_FLAG = "rval\":0,\"msg_id\":1539";
    private static final String VIDEO_INFO_FLAG = "rval\":0,\"msg_id\":3";
    private static final String DELETE_FILE_FLAG = "rval\":0,\"msg_id\":1281";
    private static final String DATA_LOADED = "Data loaded";
    /**
     * One static buffer holds partial messages across calls; it is shared by all connections.
     */
    private static final StringBuffer imperfectStr = new StringBuffer();

    /**
     * Judging whether your JSON is correct
     * JSON=>return
     * 残缺JSON=>return null
     * 拼接JSON=>return
     *
     * @param message String
     * @return String
     */
    private static String validateJson(String message) {
        // A chunk that is valid JSON on its own is returned as is, and any pending fragments are
        // discarded. Otherwise the chunk is appended to the buffer. The joined text is returned
        // once it validates, and null is returned until then.
        if (JsonValidator.validate(message)) {
            // JSON对象
            LogUtil.d(TAG, "为真");
            // 清空imperfectStr
            imperfectStr.delete(0, imperfectStr.length());
        } else {
            // 字符串
            LogUtil.d(TAG, "为假");
            imperfectStr.append(message);
            if (JsonValidator.validate(imperfectStr.toString())) {
                // JSON拼接完成
                message = imperfectStr.toString();
                // 清空imperfectStr
                imperfectStr.delete(0, imperfectStr.length());
            } else {
                // 残缺JSON
                return null;
            }
        }
        LogUtil.d(TAG, "message = " + message);
        return message;
    }

    /**
     * 解析token
     *
     * @param json json字符串
     */
    public static String JsonParseToken(String json) {
        String token = null;
        if (json.contains(DVR_TOKEN_FLAG)) {
            // Takes the text after the last colon and drops the final character. For
            // {"rval":0,"msg_id":257,"param":5} the result is "5".
            token = json.substring(json.lastIndexOf(":") + 1, json.length() - 1);
        }
        return token;
    }

    public static ArrayList<String> jsonParseListing(String json) {
        ArrayList<String> fileNames = new ArrayList<>();
        // Slices from the first "[" to the first "]". A reply with no "[" makes indexOf return -1,
        // and substring then throws.
        String data = json.substring(json.indexOf("["), json.indexOf("]") + 1);
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(data).getAsJsonArray();
        Gson gson = new Gson();
        for (JsonElement obj : jsonArray) {
            Listing listing = gson.fromJson(obj, Listing.class);
            fileNames.add(listing.getFilename());
            LogUtil.v(TAG, "fileName = " + listing.getFilename());
        }
        return fileNames;
    }

    public static String jsonParseWifiSsid(String json) {
        String data = json.substring(json.indexOf("AP_SSID"), json.length());
        // 8 is the length of "AP_SSID=". The value ends at the first literal backslash-n pair in
        // the text, not at a real newline.
        String ssid = data.substring(8, data.indexOf("\\n"));
        LogUtil.v(TAG, "ssid = " + ssid);
        return ssid;
    }

    public static String jsonParseWifiPassword(String json) {
        String data = json.substring(json.indexOf("AP_PASSWD"), json.length());
        // 10 is the length of "AP_PASSWD=", and the value again ends at the first literal
        // backslash-n.
        String password = data.substring(10, data.indexOf("\\n"));
        LogUtil.v(TAG, "Password parsed");
        return password;
    }

    public static String jsonParseFirmWare(String json) {
        String data = json.substring(json.indexOf("Apk_fw"), json.length());
        // 9 is the six characters of the key plus the three of the ":" separator. Ending at the
        // first "}" minus one drops the closing quote, so the value must be the last one before
        // that brace.
        String firmware = data.substring(9, data.indexOf("}") - 1);
        LogUtil.v(TAG, "FirmWare = " + firmware);
        return firmware;
    }

    public static String jsonParseVideoLength(String json) {
        String data = json.substring(json.indexOf("clip_duration"), json.length());
        // 16 is the 13-character key plus ":" and its quotes; the slice again ends just before the
        // quote that precedes the first "}".
        String videoLength = data.substring(16, data.indexOf("}") - 1);
        LogUtil.v(TAG, "videoLength = " + videoLength);
        return videoLength;
    }

    public static String jsonParseVideoResolution(String json) {
        String data = json.substring(json.indexOf("Apk_video_res"), json.length());
        String videoResolution = data.substring(16, data.indexOf("}") - 1);
        LogUtil.v(TAG, "videoResolution = " + videoResolution);
        return videoResolution;
    }

    public static void jsonParseAllData(String json) {
        String message = validateJson(json);

        if (message != null) {
            // The markers are checked independently, so one message can trigger several of these
            // branches and post more than one event.
            if (message.contains(LIST_INFO_FLAG)) {
                ArrayList<String> fileNames = jsonParseListing(message);
                EventBus.getDefault().post(new Message(fileNames));
            }
            if (message.contains(WIFI_INFO_FLAG)) {
                String ssid = jsonParseWifiSsid(message);
                String password = jsonParseWifiPassword(message);
                CameraManager.setWifiSSid(ssid);
                CameraManager.setWifiPassword(password);
                EventBus.getDefault().post(new Message(DATA_LOADED));
            }
            if (message.contains(VIDEO_INFO_FLAG)) {
                String videoLength = jsonParseVideoLength(message);
                String videoResolution = jsonParseVideoResolution(message);
                String dvrVersion = jsonParseFirmWare(message);
                CameraManager.setVideoLength(videoLength);
                CameraManager.setVideoResolution(videoResolution);
                CameraManager.setDvrVersion(dvrVersion);
                EventBus.getDefault().post(new Message(DATA_LOADED));
            }
            if (message.contains(DELETE_FILE_FLAG)) {
                // 发送删除完成回调
                EventBus.getDefault().post(new Message("DELETE SUCCESS"));
            }
        }
    }
}
