/*
 * Application subclass that initializes Fresco, builds the Dagger component from a context-holder
 * module and a provides module, and installs a Calligraphy default font when the process starts.
 * Activities reach the component through fromActivity and then getComponent.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.app.Activity;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.miritra.callerid.name.sms.announcer.free.di.component.ActivityInjector;
import com.miritra.callerid.name.sms.announcer.free.di.component.DaggerAppComponent;
import com.miritra.callerid.name.sms.announcer.free.di.module.AppProvidesModule;
import com.miritra.callerid.name.sms.announcer.free.di.module.ContextHolderModule;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {
  private ActivityInjector component;

  /**
   * The cast only succeeds when this class is the application declared for the package; otherwise
   * it throws ClassCastException.
   */
  public static App fromActivity(Activity activity) {
    return (App) activity.getApplication();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Fresco.initialize(this);
    DaggerAppComponent.DaggerAppComponentBuilder builder = DaggerAppComponent.builder();
    builder.contextHolderModule(new ContextHolderModule(this));
    builder.appProvidesModule(new AppProvidesModule());
    component = builder.build();

    CalligraphyConfig.initDefault(
        new CalligraphyConfig.Builder()
            .setDefaultFontPath("font/nexa_regular.ttf")
            .setFontAttrId(R.attr.fontPath)
            .build());
  }

  /**
   * Returns null if called before onCreate has built the component.
   */
  public ActivityInjector getComponent() {
    return component;
  }
}
