package com.miritra.callerid.name.sms.announcer.free.callServices;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

public final class ScreeningCallbackSetter {
    /**
     * Stores the given holder in the service's settingsProvider field, replacing any earlier value.
     */
    public static void injectAppSettings(MyCallScreeningService_jzz service, Lazy<AppSettings> settings) {
        service.settingsProvider = settings;
    }
}
