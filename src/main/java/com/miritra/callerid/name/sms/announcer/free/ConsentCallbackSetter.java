package com.miritra.callerid.name.sms.announcer.free;

import androidx.annotation.NonNull;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import dagger.Lazy;

public final class ConsentCallbackSetter {

  /**
   * Gives the activity the settings holder by assigning its appSettings field directly.
   */
  public static void injectAppSettings(
      @NonNull final UserConsentActivity activity,
      @NonNull final Lazy<AppSettings> settingsHolder) {

    activity.appSettings = settingsHolder;
  }
}
