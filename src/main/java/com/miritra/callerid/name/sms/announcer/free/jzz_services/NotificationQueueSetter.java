package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class NotificationQueueSetter {
    /**
     * Stores the holder in the listener's appSettings field. A later call replaces the
     * earlier holder.
     */
    public static void injectAppSettings(JzzNotificationListnerService ns, final Lazy<AppSettings> holder) {
        ns.appSettings = holder;
    }
}
