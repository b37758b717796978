package com.renvevel.dvrPublic.util;

import android.util.Xml;

import com.renvevel.dvrPublic.bean.FileListItemBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class Xml2BeanUtil {

    /**
     * Reads the camera's dir reply: one file element each (name, size, duration in seconds,
     * create), then count, the number of files left after this page, which ends the list as an
     * entry named "count" with that number as its size.
     */
    public static List<FileListItemBean> pull2xml(String xml) throws Exception {
        List<FileListItemBean> list = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        FileListItemBean bean = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "file":
                    bean = new FileListItemBean();
                    list.add(bean);
                    break;
                case "name":
                    bean.setName(parser.nextText());
                    bean.setPath(bean.getName());
                    break;
                case "size":
                    bean.setSize(parser.nextText());
                    break;
                case "duration":
                    bean.setTime(parser.nextText());
                    break;
                case "create":
                    bean.setCreate(parser.nextText());
                    break;
                case "count":
                    bean = new FileListItemBean();
                    bean.setName("count");
                    bean.setSize(parser.nextText());
                    list.add(bean);
                    break;
            }
        }
        return list;
    }
}
