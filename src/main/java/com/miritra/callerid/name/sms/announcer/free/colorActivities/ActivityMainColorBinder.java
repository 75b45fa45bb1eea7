/*
 * Writes the given lazy AppSettings holder into ActivityMainColor's themeSource field, replacing
 * whatever that field held before.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class ActivityMainColorBinder {
    public static void setThemeSource(ActivityMainColor activity,
        Lazy<AppSettings> themeSourceRef) {
        activity.themeSource = themeSourceRef;
    }
}
