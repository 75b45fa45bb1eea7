/*
 * Plain data object for a server GIF entry, holding an id, a GIF path and an icon path, and able
 * to carry a list of further entries of the same type. Fields start null, and each accessor stores
 * or returns the reference as it is.
 */
package com.miritra.callerid.name.sms.announcer.free.models;

import java.util.ArrayList;

public class JzzPojoServer {
    private String id,gif_path,icon_path;
    /**
     * Null until setGifServerList is called; the getter returns the stored list itself, so changes
     * a caller makes to it show up in this object.
     */
    private ArrayList<com.miritra.callerid.name.sms.announcer.free.models.JzzPojoServer> gifServerList;

    public ArrayList<com.miritra.callerid.name.sms.announcer.free.models.JzzPojoServer> getGifServerList() {
        return gifServerList;
    }

    public void setGifServerList(ArrayList<com.miritra.callerid.name.sms.announcer.free.models.JzzPojoServer> gifServerList) {
        this.gifServerList = gifServerList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGif_path() {
        return gif_path;
    }

    public void setGif_path(String gif_path) {
        this.gif_path = gif_path;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }
}
