/*
 * Builds the app's dependency graph by hand and fills members of each listed activity, service,
 * receiver and fragment. The builder takes a required ContextHolderModule and an optional
 * AppProvidesModule, then the constructor wires providers in initialize, where the application
 * context is cached and shared by the preferences, settings and network providers. Each public
 * inject call passes its target to a binder or setter helper together with a Lazy wrapper around
 * the settings provider, so settings are produced only when the target first asks for them.
 */
package com.miritra.callerid.name.sms.announcer.free.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.ConsentCallbackSetter;
import com.miritra.callerid.name.sms.announcer.free.HomeDataBinder;
import com.miritra.callerid.name.sms.announcer.free.UserConsentActivity;
import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;
import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiverBinder;
import com.miritra.callerid.name.sms.announcer.free.callServices.ForeGroundStarter;
import com.miritra.callerid.name.sms.announcer.free.callServices.ForegroundCallbackSetter;
import com.miritra.callerid.name.sms.announcer.free.callServices.MyCallScreeningService_jzz;
import com.miritra.callerid.name.sms.announcer.free.callServices.ScreeningCallbackSetter;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.ActivityMainColor;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.ActivityMainColorBinder;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzCustCallingScreen;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzCustCallingScreenBinder;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDownloadGifActivity;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDownloadGifActivityBinder;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzSelectedThemes;
import com.miritra.callerid.name.sms.announcer.free.di.module.AppContextProvider;
import com.miritra.callerid.name.sms.announcer.free.di.module.AppProvidesModule;
import com.miritra.callerid.name.sms.announcer.free.di.module.ContextHolderModule;
import com.miritra.callerid.name.sms.announcer.free.di.module.NetworkConnectedProvider;
import com.miritra.callerid.name.sms.announcer.free.di.module.PreferencesProvider;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzNotificationListnerService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.NotificationQueueSetter;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.CallerNameSettingsInjector;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_CallerNameSettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import com.miritra.callerid.name.sms.announcer.free.settings.ContactsRepositoryFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAppComponent implements ActivityInjector {
  /**
   * Cached by DoubleCheck, so the context is read from the module once and reused by every
   * provider built on it.
   */
  private Provider<Context> contextProvider;

  /**
   * Wraps the private "PrefName" preferences file; cached after the first get, so each dependent
   * sees the same SharedPreferences object.
   */
  private Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Not wrapped in DoubleCheck.provider, unlike the other three, so this component adds no caching
   * and each get goes through the factory again.
   */
  private Provider<AppSettings> appSettingsProvider;

  /**
   * Cached after the first get, so the Boolean reflects connectivity at that first call and does
   * not change later.
   */
  private Provider<Boolean> networkConnectedProvider;

  /**
   * Private so the component can only be made through the builder, which supplies a default for
   * AppProvidesModule and checks the context module.
   */
  private DaggerAppComponent(AppProvidesModule appProvidesModuleParam,
      ContextHolderModule contextHolderModuleParam) {

    // All providers are wired once here; inject calls read the fields but never reassign them.
    initialize(appProvidesModuleParam, contextHolderModuleParam);
  }

  public static DaggerAppComponentBuilder builder() {
    return new DaggerAppComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppProvidesModule appProvidesModuleParam,
      final ContextHolderModule contextHolderModuleParam) {
    // Order matters: contextProvider must be set before the next lines read it, or they would
    // capture null.
    this.contextProvider = DoubleCheck.provider(AppContextProvider.create(contextHolderModuleParam));

    this.sharedPreferencesProvider = DoubleCheck.provider(
            PreferencesProvider.create(appProvidesModuleParam, contextProvider));

    // Needs both the preferences and context providers, so it comes after them.
    this.appSettingsProvider = ContactsRepositoryFactory.create(sharedPreferencesProvider, contextProvider);

    this.networkConnectedProvider = DoubleCheck
            .provider(NetworkConnectedProvider.create(appProvidesModuleParam, contextProvider));
  }

  /**
   * Helpers take and return the target, so each public inject is a one-line delegation.
   */
  private ActivityHome_jzz injectHomeMembers(ActivityHome_jzz instance) {
    // DoubleCheck.lazy builds a fresh Lazy per injection; it calls appSettingsProvider on its
    // first get and returns that same value afterwards, so nothing is created during injection
    // itself.
    HomeDataBinder.bindHomeData(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private ActivityMainColor injectMainColorMembers(ActivityMainColor instance) {
    // Same pattern as the home screen: a new Lazy per target, resolved on first use.
    ActivityMainColorBinder.setThemeSource(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private ForeGroundStarter injectStarterMembers(ForeGroundStarter instance) {
    ForegroundCallbackSetter.injectAppSettings(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private JzzCustCallingScreen injectCustCallingScreenMembers(JzzCustCallingScreen instance) {
    JzzCustCallingScreenBinder.setThemeSource(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private JzzDownloadGifActivity injectDownloadGifMembers(JzzDownloadGifActivity instance) {
    JzzDownloadGifActivityBinder.setThemeSource(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private JzzIncomingCallReceiver injectIncomingCallReceiverMembers(JzzIncomingCallReceiver instance) {
    JzzIncomingCallReceiverBinder.injectSettingsHolder(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private JzzNotificationListnerService injectNotificationListenerMembers(JzzNotificationListnerService instance) {
    // Also a separate Lazy, so a service and an activity injected from this component each resolve
    // settings on their own.
    NotificationQueueSetter.injectAppSettings(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private MyCallScreeningService_jzz injectCallScreeningMembers(MyCallScreeningService_jzz instance) {
    ScreeningCallbackSetter.injectAppSettings(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private UserConsentActivity injectUserConsentMembers(UserConsentActivity instance) {
    ConsentCallbackSetter.injectAppSettings(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  private jzz_CallerNameSettingsFragment injectCallerNameSettingsMembers(jzz_CallerNameSettingsFragment instance) {
    CallerNameSettingsInjector.inject(instance, DoubleCheck.lazy(appSettingsProvider));
    return instance;
  }

  @Override
  public void inject(ActivityHome_jzz activity) {
    // The helper returns the same instance, so its result is ignored here.
    injectHomeMembers(activity);
  }

  @Override
  public void inject(MyCallScreeningService_jzz service) {
    injectCallScreeningMembers(service);
  }

  @Override
  public void inject(ForeGroundStarter starter) {
    injectStarterMembers(starter);
  }

  @Override
  public void inject(JzzCustCallingScreen screen) {
    injectCustCallingScreenMembers(screen);
  }

  @Override
  public void inject(UserConsentActivity activity) {
    injectUserConsentMembers(activity);
  }

  @Override
  public void inject(JzzNotificationListnerService service) {
    injectNotificationListenerMembers(service);
  }

  @Override
  public void inject(JzzSelectedThemes activity) {
  }

  @Override
  public void inject(ActivityMainColor activity) {
    injectMainColorMembers(activity);
  }

  @Override
  public void inject(JzzDownloadGifActivity activity) {
    injectDownloadGifMembers(activity);
  }

  @Override
  public void inject(JzzIncomingCallReceiver receiver) {
    injectIncomingCallReceiverMembers(receiver);
  }

  @Override
  public void inject(jzz_CallerNameSettingsFragment fragment) {
    injectCallerNameSettingsMembers(fragment);
  }

  public static final class DaggerAppComponentBuilder {
    private AppProvidesModule appProvidesModule;

    private ContextHolderModule contextHolderModule;

    /**
     * Reached only through builder().
     */
    private DaggerAppComponentBuilder() {
    }

    /**
     * AppProvidesModule is optional and gets a default instance. The context module has no
     * default, so build() throws IllegalStateException if it was never set.
     */
    public ActivityInjector build() {
      // A default is created only when none was set, so a module passed in through
      // appProvidesModule takes precedence.
      if (appProvidesModule == null) {
        this.appProvidesModule = new AppProvidesModule();
      }
      if (contextHolderModule == null) {
        throw new IllegalStateException(ContextHolderModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(appProvidesModule, contextHolderModule);
    }

    public DaggerAppComponentBuilder contextHolderModule(ContextHolderModule contextHolderModule) {
      // checkNotNull throws NullPointerException on null, so a null module fails here rather than
      // at build.
      this.contextHolderModule = Preconditions.checkNotNull(contextHolderModule);
      return this;
    }

    public DaggerAppComponentBuilder appProvidesModule(AppProvidesModule appProvidesModule) {
      // Same null check; calling this more than once keeps the last module.
      this.appProvidesModule = Preconditions.checkNotNull(appProvidesModule);
      return this;
    }
  }
}
