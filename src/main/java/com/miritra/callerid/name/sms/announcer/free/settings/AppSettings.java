/*
 * Wraps two SharedPreferences instances behind typed getters and setters keyed by the private
 * constants. Each setter writes through apply, so readers in this process see the change at once
 * while the disk write happens later. Booleans read false and strings null when unset.
 */
package com.miritra.callerid.name.sms.announcer.free.settings;

import android.content.SharedPreferences;

/**
 * The app's feature flags, kept in the "PrefName" preferences it is built from. Each flag is one
 * stored value. The flash alert flags are read from the "SpeakCallerName" preferences, where the
 * flash alert switches store them.
 */
public class AppSettings {

    private static final String COLOR_CALL = "colorCallEnabled";
    private static final String CALLER_ANNOUNCE = "callerAnnounceEnabled";
    private static final String CALL_SCREEN_APPLIED = "callScreenApplied";
    private static final String CALL_SCREEN_NAME = "callScreenName";
    private static final String GIF_PATH = "gifPath";
    private static final String GUIDE_SHOWN = "guideShown";
    private static final String RATED = "rated";
    private static final String FLASH = "isFlashEnabled";
    private static final String CALL_FLASH = "flashAlertCaller";
    private static final String NOTIFICATION_SERVICE_RUNNING = "notiServiceRun";

    private final SharedPreferences preferences;
    /**
     * Only isFlashEnabled reads this instance, and no setter here writes it.
     */
    private final SharedPreferences callerPreferences;

    public AppSettings(SharedPreferences preferences, SharedPreferences callerPreferences) {
        this.preferences = preferences;
        this.callerPreferences = callerPreferences;
    }

    private boolean flag(String key) {
        return preferences.getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        // Each setter opens its own editor and applies it alone, so two setters called in a row
        // make two separate writes.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isColorCallEnabled() {
        return flag(COLOR_CALL);
    }

    public void setColorCallEnabled(boolean enabled) {
        put(COLOR_CALL, enabled);
    }

    public boolean isAnnouncerEnabled() {
        return flag(CALLER_ANNOUNCE);
    }

    public void setCallerAnnounceEnabled(boolean enabled) {
        put(CALLER_ANNOUNCE, enabled);
    }

    /**
     * True does not ensure that a name and path are stored; the three keys are written separately.
     */
    public boolean isCallScreenThemeSet() {
        return flag(CALL_SCREEN_APPLIED);
    }

    public void setCallScreenApplied(boolean applied) {
        put(CALL_SCREEN_APPLIED, applied);
    }

    public String getGifName() {
        return preferences.getString(CALL_SCREEN_NAME, null);
    }

    public void setGifName(String name) {
        put(CALL_SCREEN_NAME, name);
    }

    public String getGifPath() {
        return preferences.getString(GIF_PATH, null);
    }

    public void setGifPath(String path) {
        put(GIF_PATH, path);
    }

    public boolean isGuideShown() {
        return flag(GUIDE_SHOWN);
    }

    public void setGuideShown(boolean shown) {
        put(GUIDE_SHOWN, shown);
    }

    public void setRated(boolean rated) {
        // RATED is only written here; nothing in this class reads it.
        put(RATED, rated);
    }

    /** Flash alerts on incoming calls: the master flash switch and the caller switch are both on. */
    public boolean isFlashEnabled() {
        // Both keys default to false, so a fresh install reports flash alerts as off.
        return callerPreferences.getBoolean(FLASH, false) && callerPreferences.getBoolean(CALL_FLASH, false);
    }

    public void setNotificationServiceRunning(boolean running) {
        put(NOTIFICATION_SERVICE_RUNNING, running);
    }
}
