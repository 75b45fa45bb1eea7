package com.miritra.callerid.name.sms.announcer.free;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen built from R.xml.preferences. On pause and on resume it copies the saved
 * ringtone, notification and alarm choices into the system defaults; a tone never chosen here
 * leaves its system default alone.
 */
public class jzz_PreferencesEdit extends PreferenceActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * Runs on every pause, so choices made here reach the system before the user leaves. No
     * exception from setActualDefaultRingtoneUri is caught.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(this);
        // A key never saved yields the literal "<unset>", and its system default is left as is.
        String uriText = prefs.getString("ringtone", "<unset>");
        final Uri ringtoneUri = Uri.parse(uriText);
        if (prefs.contains("ringtone"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
            RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        uriText = prefs.getString("notification", "<unset>");
        final Uri notificationUri = Uri.parse(uriText);
        if (prefs.contains("notification"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
        RingtoneManager.TYPE_NOTIFICATION, notificationUri);
        uriText = prefs.getString("alarm", "<unset>");
        final Uri alarmUri = Uri.parse(uriText);
        if (prefs.contains("alarm"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
        RingtoneManager.TYPE_ALARM, alarmUri);
    }

    /**
     * Repeats the three writes from onPause when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(this);
        String uriText = prefs.getString("ringtone", "<unset>");
        final Uri ringtoneUri = Uri.parse(uriText);
        if (prefs.contains("ringtone"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
            RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        uriText = prefs.getString("notification", "<unset>");
        final Uri notificationUri = Uri.parse(uriText);
        if (prefs.contains("notification"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
        RingtoneManager.TYPE_NOTIFICATION, notificationUri);
        uriText = prefs.getString("alarm", "<unset>");
        final Uri alarmUri = Uri.parse(uriText);
        if (prefs.contains("alarm"))
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), 
        RingtoneManager.TYPE_ALARM, alarmUri);
    }
}
