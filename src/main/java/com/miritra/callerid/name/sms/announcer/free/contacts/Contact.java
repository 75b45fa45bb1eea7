/*
 * Holds one contact as a mutable bean; ContactsDatabase stores its id, name and phone, but never
 * muted or announce.
 */
package com.miritra.callerid.name.sms.announcer.free.contacts;

public class Contact {
    /**
     * Stays 0 until setId; deleteContact matches rows by this value, so a contact built with the
     * two-argument constructor deletes no row unless a row with id 0 exists.
     */
    int id;
    String name;
    String phone;
    boolean muted;
    boolean announce;

    public Contact() { }

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isAnnounce() {
        return announce;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setAnnounce(boolean announce) {
        this.announce = announce;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
