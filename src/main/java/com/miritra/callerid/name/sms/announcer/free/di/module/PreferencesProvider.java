/*
 * Adapts AppProvidesModule.getPreferences to a Provider<SharedPreferences>, pulling the context
 * from the context provider on each get and rejecting a null result.
 */
package com.miritra.callerid.name.sms.announcer.free.di.module;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesProvider implements Provider<SharedPreferences> {
    private final AppProvidesModule module;
    private final Provider<Context> contextProvider;

    public PreferencesProvider(AppProvidesModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static PreferencesProvider create(AppProvidesModule module, Provider<Context> contextProvider) {
        return new PreferencesProvider(module, contextProvider);
    }

    public static SharedPreferences providePreferences(AppProvidesModule module, Context context) {
        // Throws NullPointerException with this message if the module returns null, instead of
        // handing null to dependents.
        return Preconditions.checkNotNull(module.getPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SharedPreferences get() {
        // No caching here: each call asks the context provider and the module again, and
        // DaggerAppComponent wraps this in DoubleCheck to reuse one instance.
        return providePreferences(module, contextProvider.get());
    }


}
