/*
 * Each get() resolves both injected providers again and returns a new AppSettings; nothing is
 * cached between calls. The context is only used to open its "SpeakCallerName" file in private
 * mode, which becomes the second constructor argument.
 */
package com.miritra.callerid.name.sms.announcer.free.settings;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

/**
 * Builds a new AppSettings over the preferences that preferencesProvider returns and the
 * context's "SpeakCallerName" preferences, on every get().
 */
public final class ContactsRepositoryFactory implements Provider<AppSettings> {
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<Context> contextProvider;

    public ContactsRepositoryFactory(Provider<SharedPreferences> preferencesProvider, Provider<Context> contextProvider) {
        this.preferencesProvider = preferencesProvider;
        this.contextProvider = contextProvider;
    }

    /**
     * Same as calling the constructor; neither provider is resolved until get() runs.
     */
    public static ContactsRepositoryFactory create(Provider<SharedPreferences> preferencesProvider, Provider<Context> contextProvider) {
        return new ContactsRepositoryFactory(preferencesProvider, contextProvider);
    }

    @Override
    public AppSettings get() {
        // Both arguments are SharedPreferences, so their order matters: the injected preferences
        // come first and the context's "SpeakCallerName" file second.
        return new AppSettings(preferencesProvider.get(),
                contextProvider.get().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE));
    }
}
