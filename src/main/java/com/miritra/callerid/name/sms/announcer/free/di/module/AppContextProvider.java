/*
 * Supplies the context held by a ContextHolderModule as a Provider, failing fast if the module
 * holds null; the component caches the result.
 */
package com.miritra.callerid.name.sms.announcer.free.di.module;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppContextProvider implements Provider<Context> {

    private final ContextHolderModule contextHolder;

    public AppContextProvider(ContextHolderModule contextHolder) {
        this.contextHolder = contextHolder;
    }

    public static Context provideContext(ContextHolderModule contextHolder) {
        // checkNotNull throws NullPointerException with this message when getContext returns null.
        return Preconditions.checkNotNull(contextHolder.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppContextProvider create(ContextHolderModule contextHolder) {
        return new AppContextProvider(contextHolder);
    }

    @Override
    public Context get() {
        // Reads the module on every call; no caching happens in this class.
        return provideContext(contextHolder);
    }
}
