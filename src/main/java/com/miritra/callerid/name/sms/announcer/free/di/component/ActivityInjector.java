/*
 * Declares one inject overload per Android component type that takes members from the app's
 * dependency graph, and DaggerAppComponent implements it. The overload is picked at compile time
 * from the argument's static type, so callers pass the component itself, typically as this.
 */
package com.miritra.callerid.name.sms.announcer.free.di.component;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.UserConsentActivity;
import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;
import com.miritra.callerid.name.sms.announcer.free.callServices.ForeGroundStarter;
import com.miritra.callerid.name.sms.announcer.free.callServices.MyCallScreeningService_jzz;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.ActivityMainColor;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzCustCallingScreen;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzDownloadGifActivity;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzSelectedThemes;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzNotificationListnerService;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_CallerNameSettingsFragment;

public interface ActivityInjector {

  void inject(ActivityHome_jzz activity);

  /**
   * Services, a receiver and a fragment go through the same interface as the activities, so one
   * component object serves them all.
   */
  void inject(MyCallScreeningService_jzz service);

  void inject(ForeGroundStarter starter);

  void inject(JzzCustCallingScreen screen);

  void inject(UserConsentActivity activity);

  void inject(JzzNotificationListnerService service);

  void inject(JzzSelectedThemes activity);

  void inject(ActivityMainColor activity);

  void inject(JzzDownloadGifActivity activity);

  void inject(JzzIncomingCallReceiver receiver);

  void inject(jzz_CallerNameSettingsFragment fragment);
}
