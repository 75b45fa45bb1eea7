/*
 * Stores a lazily provided AppSettings into the receiver's package-private settingsHolder field so
 * onReceive can read settings after injection.
 */
package com.miritra.callerid.name.sms.announcer.free.callReceiversJzz;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import dagger.Lazy;

public final class JzzIncomingCallReceiverBinder {

  public static void injectSettingsHolder(JzzIncomingCallReceiver incomingCallReceiver,
      Lazy<AppSettings> settingsHolder) {
    incomingCallReceiver.settingsHolder = settingsHolder;
  }

}
