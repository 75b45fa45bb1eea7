package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class JzzDownloadGifActivityBinder {
    /**
     * Stores the given holder in the activity's appSettings field, replacing any earlier value.
     */
    public static void setThemeSource(JzzDownloadGifActivity activity,
        Lazy<AppSettings> themeSourceRef) {
        activity.appSettings = themeSourceRef;
    }
}
