package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

public final class CallerNameSettingsInjector {
    /**
     * Assigns the given holder to the fragment's appSettings field and sets nothing else.
     */
    public static void inject(jzz_CallerNameSettingsFragment fragment, dagger.Lazy<AppSettings> settings) {
        fragment.appSettings = settings;
    }
}
