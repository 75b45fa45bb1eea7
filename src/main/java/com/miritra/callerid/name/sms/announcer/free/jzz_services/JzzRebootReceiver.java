/*
 * On any broadcast it receives, starts an announcement service when at least one of five
 * SpeakCallerName flags is set. The battery flag takes precedence: before O it starts
 * BatteryAnnounceService directly, and from O it starts JzzSMSAnnouncer_Service in the foreground
 * with an "events" extra of "startBattery". Otherwise JzzSMSAnnouncer_Service is started in the
 * foreground, from O only. isServiceRunning keeps each branch from starting a service that is
 * already listed as running.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class JzzRebootReceiver extends BroadcastReceiver {
    private SharedPreferences prefs;

    /**
     * Compares the class's fully qualified name with the class name of each entry from
     * getRunningServices. Returns false when no ActivityManager is available or no entry matches.
     */
    private boolean isServiceRunning(Class<?> cls, Context ctx) {
        ActivityManager mng = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (mng != null) {
            for (ActivityManager.RunningServiceInfo service : mng.getRunningServices(Integer.MAX_VALUE)) {
                if (cls.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Exceptions inside the try, such as one thrown by a service start, are only logged, so
        // they do not escape onReceive.
        try {
            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)
                    || prefs.getBoolean("sms", false) || prefs.getBoolean("smscontent", false) || prefs.getBoolean("isBatteryAnnounce", false)) {
                Intent pathwayServiceIntent = null;
                // The battery branch stops here when BatteryAnnounceService is already running,
                // the other branch when JzzSMSAnnouncer_Service is.
                if (prefs.getBoolean("isBatteryAnnounce", false)) {
                    if (isServiceRunning(BatteryAnnounceService.class, context)) {
                        return;
                    }
                    // Before O the battery service is started as a plain service. From O the
                    // request goes through JzzSMSAnnouncer_Service with a foreground start
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent pushIntent = new Intent(context, BatteryAnnounceService.class);
                        context.startService(pushIntent);
                        return;
                    }
                    pathwayServiceIntent = new Intent(context, JzzSMSAnnouncer_Service.class);
                    pathwayServiceIntent.putExtra("events", "startBattery");


                } else {
                    if (isServiceRunning(JzzSMSAnnouncer_Service.class, context)) {
                        return;
                    }
                    // For the message flags, nothing is started before O.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    pathwayServiceIntent = new Intent(context, JzzSMSAnnouncer_Service.class);
                }
                // Only code at O or later reaches this line, where startForegroundService is
                // available.
                context.startForegroundService(pathwayServiceIntent);


            }
        } catch (Exception e) {
            Log.i("reboot", "onReceive: " + e.toString());
        }


    }
}
