package com.miritra.callerid.name.sms.announcer.free.utils;

import android.app.ActivityManager;
import android.content.Context;

/** Service checks and the call state that the receivers and services share. */
public class ServiceUtils {

    /** A phone call is off hook (set by the call receiver, cleared when idle). */
    public static boolean inCall;
    /** A WhatsApp call is ringing (set by the notification listener). */
    public static boolean isWhatsAppCall;
    /** The caller of the ringing WhatsApp call. */
    public static String whatsAppCaller;
    public static boolean serviceBusy;

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
