package com.miritra.callerid.name.sms.announcer.free.models;

/**
 * One page of a setup guide slider: a drawable resource id, a title and a description.
 */
public class ModelSlider {

    private int image;
    private String title, desc;

    public ModelSlider(int image, String title, String desc) {
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
