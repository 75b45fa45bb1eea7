package com.miritra.callerid.name.sms.announcer.free;

import androidx.annotation.NonNull;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import dagger.Lazy;

public final class ConsentCallbackSetter {

  /**
   * Gives the activity the settings holder by assigning its stateHolder field directly.
   */
  public static void setConsentCallback(
      @NonNull final UserConsentActivity activity,
      @NonNull final Lazy<AppSettings> settingsHolder) {

    activity.stateHolder = settingsHolder;
  }
}
