package com.miritra.callerid.name.sms.announcer.free.settings;

import android.content.SharedPreferences;

import javax.inject.Provider;

/**
 * Builds a new AppSettings over the preferences that preferencesProvider returns, on every get().
 */
public final class ContactsRepositoryFactory implements Provider<AppSettings> {
    private final Provider<SharedPreferences> preferencesProvider;

    public ContactsRepositoryFactory(Provider<SharedPreferences> preferencesProvider) {
        this.preferencesProvider = preferencesProvider;
    }

    public static ContactsRepositoryFactory create(Provider<SharedPreferences> preferencesProvider) {
        return new ContactsRepositoryFactory(preferencesProvider);
    }

    @Override
    public AppSettings get() {
        return new AppSettings(preferencesProvider.get());
    }
}
