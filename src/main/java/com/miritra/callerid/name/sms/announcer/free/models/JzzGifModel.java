/*
 * Mutable holder for one GIF choice tied to a contact: its name, URL, icon, contact id, user name
 * and number. It also carries flags for list selection, enabled state, data shown, active state
 * and whether an activity should finish. Each accessor reads or writes one field with no checks,
 * so the strings stay null, contact_Id stays 0 and the flags stay false until set.
 */
package com.miritra.callerid.name.sms.announcer.free.models;

public class JzzGifModel
{

    private String gif_Name, gif_url,gif_icon, user_name, user_number;
    /**
     * Stays 0 until setContact_Id is called, so an id of 0 cannot be told apart from one that was
     * never set.
     */
    private int contact_Id;


    /**
     * isSelected and isEnabled are package-private, so classes in this package can read and write
     * them directly without going through the setters.
     */
    boolean isSelected;
    boolean isEnabled;
    private boolean dataShown;
    private boolean isCheckboxChecked;

    private boolean isActive;
    private boolean activityShouldFinish;


    public String getGif_Name() {
        return gif_Name;
    }

    public void setGif_Name(String gif_Name) {
        this.gif_Name = gif_Name;
    }

    public String getGif_url()
    {
        return gif_url;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public String getGif_icon() {
        return gif_icon;
    }

    public void setGif_icon(String gif_icon) {
        this.gif_icon = gif_icon;
    }

    public int getContact_Id() {
        return contact_Id;
    }

    public void setContact_Id(int contact_Id) {
        this.contact_Id = contact_Id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_number() {
        return user_number;
    }

    public void setUser_number(String user_number) {
        this.user_number = user_number;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isDataShown() {
        return dataShown;
    }

    public void setDataShown(boolean dataShown) {
        this.dataShown = dataShown;
    }


    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isActivityShouldFinish() {
        return activityShouldFinish;
    }

    public void setActivityShouldFinish(boolean activityShouldFinish) {
        this.activityShouldFinish = activityShouldFinish;
    }

}
