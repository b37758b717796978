package com.renvevel.dvrPublic.util;

import java.util.ArrayList;

/**
 * The EventBus event for a camera reply: a list of strings (kind, property, value) or one text.
 */
public class Message {

    private ArrayList<String> mArrayMsg;
    private String mMsg;

    public Message(ArrayList<String> arrayMsg) {
        mArrayMsg = arrayMsg;
    }

    public Message(String msg) {
        mMsg = msg;
    }

    public ArrayList<String> getArrayMsg() {
        return mArrayMsg;
    }

    public String getMsg() {
        return mMsg;
    }
}
