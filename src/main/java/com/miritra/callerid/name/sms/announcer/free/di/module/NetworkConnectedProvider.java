/*
 * Adapts AppProvidesModule.isNetworkAvailable to a Provider<Boolean>, taking the context from
 * another provider at each call.
 */
package com.miritra.callerid.name.sms.announcer.free.di.module;

import android.content.Context;

import javax.inject.Provider;

public final class NetworkConnectedProvider implements Provider<Boolean> {

  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  public NetworkConnectedProvider(AppProvidesModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static NetworkConnectedProvider create(AppProvidesModule module, Provider<Context> contextProvider) {
    return new NetworkConnectedProvider(module, contextProvider);
  }

  /**
   * The static form lets callers check with any module and context without a provider instance.
   */
  public static boolean provideNetworkConnected(AppProvidesModule instance, Context context) {
    return instance.isNetworkAvailable(context);
  }

  @Override
  public Boolean get() {
    // Asks for the context and checks connectivity anew on every get; the result is autoboxed to
    // Boolean.
    return (provideNetworkConnected(module, contextProvider.get()));
  }
}
