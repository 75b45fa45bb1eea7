package com.miritra.callerid.name.sms.announcer.free.callServices;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class ForegroundCallbackSetter {
    /**
     * Stores the given holder in the service's appSettings field, replacing any earlier value.
     */
    public static void injectAppSettings(ForeGroundStarter starter, Lazy<AppSettings> settings) {
        starter.appSettings = settings;
    }
}
