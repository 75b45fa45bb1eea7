/*
 * On each broadcast below Android 9, decides from the ringer mode whether to restart CallService
 * for another announcement. The restart count lives in JzzIncomingCallReceiver.announceCount. This
 * receiver raises that count and compares it with RepeatSpeakCount from the SpeakCallerName
 * preferences.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;

import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;

public class jzz_AlarmReceiverMy extends BroadcastReceiver {

    AudioManager audioManager;
    Intent serviceIntent;
    private SharedPreferences preferences;

    // Restarts the announcing service until the configured repeat count is reached.
    @Override
    public void onReceive(Context context, Intent intent) {

        // At API 28 and above, onReceive does nothing at all.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.P) {

            preferences = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
            serviceIntent = new Intent(context, CallService.class);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null)
            {

                // Silent mode restarts only when AnnouncewhileSilentMode is on, vibrate never
                // restarts, and normal restarts whenever the count allows. Other ringer values
                // match no case and do nothing.
                switch (audioManager.getRingerMode()) {

                    case AudioManager.RINGER_MODE_SILENT:
                        if (preferences.getBoolean("AnnouncewhileSilentMode", false)) {
                            // announceCount is a static counter shared with
                            // JzzIncomingCallReceiver, and the comparison is <=. For example, with
                            // the counter at 1 and RepeatSpeakCount at 2, restarts happen at 1 and
                            // 2, and the counter ends at 3.
                            if (JzzIncomingCallReceiver.announceCount <= preferences.getInt("RepeatSpeakCount", 1)) {
                                JzzIncomingCallReceiver.announceCount++;
                                // startForegroundService is needed from API 26, where a background
                                // app may not start a plain service; the service must then call
                                // startForeground itself.
                                context.stopService(serviceIntent);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    context.startForegroundService(serviceIntent);
                                else
                                    context.startService(serviceIntent);
                            }
                        }

                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:

                        break;

                    case AudioManager.RINGER_MODE_NORMAL:
                        // With the counter at 0 and the default RepeatSpeakCount of 1, this branch
                        // runs twice, at 0 and at 1, leaving the counter at 2.
                        if (JzzIncomingCallReceiver.announceCount <= preferences.getInt("RepeatSpeakCount", 1)) {
                            JzzIncomingCallReceiver.announceCount++;
                            context.stopService(serviceIntent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                context.startForegroundService(serviceIntent);
                            else
                                context.startService(serviceIntent);

                        }

                        break;
                }
            }
        }

    }
}
