/*
 * Routes each HTTP reply from the camera to EventBus, choosing the event shape from the request
 * URL. Config.cgi get, set and del replies become a three-item Message. Dir and reardir replies
 * are posted as whatever Xml2BeanUtil.pull2xml returns. Every other reply is wrapped whole in a
 * one-item Message.
 */
package com.renvevel.dvrPublic.mstar;

import android.util.Log;

import com.renvevel.dvrPublic.util.Message;
import com.renvevel.dvrPublic.util.Xml2BeanUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DataParseUtil {
    private static final String TAG = "DataParseUtil";

    public static void parseAllData(String url, String data) {
        if (data == null) {
            return;
        }
        // The get/set/del test runs first. Reardir needs its own check because "action=reardir"
        // does not contain "action=dir". A null reply posts nothing.
        if (url.contains("action=get") || url.contains("action=set") || url.contains("action=del")) {
            postCommandResult(data, url);
        } else if (url.contains("action=dir") || url.contains("action=reardir")) {
            postFileInfoM820(data);
        } else {
            postSettingResult(data);
        }
    }

    private static void postFileInfoM820(String data) {
        Log.d("fffffff", "postFileInfoM820: " + data);
        try {
            EventBus.getDefault().post(Xml2BeanUtil.pull2xml(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void postCommandResult(String data, String url) {
        Log.d("zzzzzzzz", "postGetSettingsResult: " + url + "\n" + data);
        // Keeps the text after the first "=", or all of it if there is none, then drops newlines,
        // so "value=ON\n" becomes "ON".
        data = data.substring(data.indexOf("=") + 1).replaceAll("\n", "");

        ArrayList<String> msg = new ArrayList<>();
        if (url.contains("action=get")) {
            msg.add("GetSettings");
        } else if (url.contains("action=set")) {
            msg.add("SetSettings");
        } else {
            msg.add("DelResult");
        }
        // Skips the 9 characters of "property=", so a URL ending "property=SD0&value=format"
        // yields "SD0&value=format".
        msg.add(url.substring(url.indexOf("property=") + 9));//属性名
        msg.add(data);
        EventBus.getDefault().post(new Message(msg));
    }

    /**
     * 发送Post结果
     *
     * @param result 数据内容
     */
    public static void postSettingResult(String result){
        ArrayList<String> msg=new ArrayList<>();
        //添加参数
        msg.add(result);
        EventBus.getDefault().post(new Message(msg));
    }
}
