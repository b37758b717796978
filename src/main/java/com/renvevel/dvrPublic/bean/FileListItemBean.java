package com.renvevel.dvrPublic.bean;

/**
 * One file: name is the camera's path (or a local display name), time its length in seconds,
 * create its date, thumbPath where its thumbnail is read.
 */
public class FileListItemBean {

    private String name;
    private String path;
    private String size;
    private String time;
    private String create;
    private String thumbPath;

    public FileListItemBean() {
    }

    /**
     * A local file is its own thumbnail.
     */
    public FileListItemBean(String name, String path) {
        this.name = name;
        this.path = path;
        this.thumbPath = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    @Override
    public String toString() {
        return "FileListItemBean{name=" + name + ", size=" + size + ", time=" + time + ", create=" + create + "}";
    }
}
