package com.miritra.callerid.name.sms.announcer.free.callReceiversJzz;

import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import e.a_2;

public final class JzzIncomingCallReceiverBinder {

  /**
   * Fills the field that onReceive reads; this has to run before settingsHolder.get() is called.
   */
  public static void injectSettingsHolder(JzzIncomingCallReceiver incomingCallReceiver,
      a_2<AppSettings> settingsHolder) {
    incomingCallReceiver.settingsHolder = settingsHolder;
  }

}
