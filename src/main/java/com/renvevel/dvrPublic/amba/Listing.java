package com.renvevel.dvrPublic.amba;

/**
 * One entry of the camera's file listing, read by Gson.
 */
public class Listing {

    private String filename;

    public String getFilename() {
        return filename;
    }
}
