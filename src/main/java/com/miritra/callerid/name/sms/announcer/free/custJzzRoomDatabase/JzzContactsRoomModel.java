/*
 * Holds one contacts_table row: the number, the user name, the chosen GIF folder and file name,
 * and three flags. ContactDaoImpl reads and writes it through the getters and setters.
 */
package com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase;

public class JzzContactsRoomModel {
    public JzzContactsRoomModel() {
    }


    public JzzContactsRoomModel(String contactNumber, String userName, String gifPath,String gifName,boolean active) {
        this.contactNumber = contactNumber;
        this.userName = userName;
        this.gifPath = gifPath;
        this.active = active;
        this.gifName = gifName;
    }

    /**
     * Stays 0 until the row is stored. The DAO's insert turns 0 into a fresh id, so a model left
     * at 0 always adds a new row.
     */
    private int contactsId;


    private String contactNumber;
    private String gifPath;

    private String gifName;


    private String userName;

    /**
     * Stored in the isActive column. The five-argument constructor sets it, while selected and
     * enabled stay false until their setters run.
     */
    private boolean active = false;
    /**
     * These two fields are package-private, unlike the others, but the DAO reaches them only
     * through isSelected/setSelected and isEnabled/setEnabled.
     */
    boolean selected=false;
    boolean enabled=false;


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getContactsId() {
        return contactsId;
    }

    public void setContactsId(int contactsId) {
        this.contactsId = contactsId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
