package com.renvevel.dvrPublic.bean;

/**
 * The time text that setDeviceTime sends to the camera.
 */
public class DeviceTime {

    private String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
