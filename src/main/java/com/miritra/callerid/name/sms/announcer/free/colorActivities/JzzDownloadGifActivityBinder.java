package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import inject.Holder;

public final class JzzDownloadGifActivityBinder {
    /**
     * Stores the given holder in the activity's themeSource field, replacing any earlier value.
     */
    public static void setThemeSource(JzzDownloadGifActivity activity,
        Holder<AppSettings> themeSourceRef) {
        activity.themeSource = themeSourceRef;
    }
}
