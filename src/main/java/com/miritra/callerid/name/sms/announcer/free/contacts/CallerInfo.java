/*
 * Holds one caller's name, number and spam and blocked flags as a plain mutable bean with getters
 * and setters.
 */
package com.miritra.callerid.name.sms.announcer.free.contacts;

public class CallerInfo {
    private String name;
    private String number;
    /**
     * Package-private and false until set; code in this package can access them without the
     * setters.
     */
    boolean spam, blocked;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Reads the same spam flag as isSpam.
     */
    public boolean isSpamEnabled() {
        return spam;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
