package com.renvevel.dvrPublic.bean;

/**
 * One gallery category: its icon, its title and the RemoteFileListFragment type it opens.
 */
public class GalleryItem {

    private int iconId;
    private String title;
    private String fragmentType;

    public GalleryItem(int iconId, String title, String fragmentType) {
        this.iconId = iconId;
        this.title = title;
        this.fragmentType = fragmentType;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getFragmentType() {
        return fragmentType;
    }
}
