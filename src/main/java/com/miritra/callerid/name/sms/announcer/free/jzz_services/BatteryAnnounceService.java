/*
 * Speaks a battery announcement through TextToSpeech when the device reports a full charge, or a
 * level from 1 to 19 while not on USB or AC power, and runs as a foreground service so it keeps
 * listening. A broadcast receiver registered in onCreate picks the message from the battery extras
 * and the "SpeakCallerName" preferences. It then saves the media volume and ringer mode, raises
 * the media volume and builds a fresh engine. Speech happens later in onInit, which picks the
 * language and checks the saved ringer mode against the silent and vibrate preferences.
 * onUtteranceCompleted runs after speech, or directly from onInit when nothing is said, and shuts
 * the engine down and restores the saved audio state.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.miritra.callerid.name.sms.announcer.free.AppFlags;
import com.miritra.callerid.name.sms.announcer.free.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as its own init and completion listener, so every engine built in the receiver reports back
 * to onInit and onUtteranceCompleted on this instance.
 */
public class BatteryAnnounceService extends Service implements
        TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Set by the receiver only when a case qualifies and read by onInit once the engine is ready.
     */
    String announcement=null;
    NotificationCompat.Builder notificationBuilder;

    NotificationManager notificationManager;
    Notification notification;
    private TextToSpeech tts;
    /**
     * Assigned in the receiver before any engine is created, so onInit can read it.
     */
    private SharedPreferences  prefs;
    /**
     * Media volume written back in onUtteranceCompleted. Example: volume 5 with max 15. The first
     * event saves 5 and raises the volume to the stored mediaVolume, or 14 if none is stored. A
     * second event before completion reads the raised level but keeps 5, because eventCount is
     * then 2.
     */
    public int savedVolume;
    AudioManager audioManager;
    /**
     * One below the stream maximum, used as the mediaVolume fallback and recomputed on each
     * qualifying event.
     */
    public int defaultVolume;
    /**
     * Captured on every qualifying event, unlike savedVolume; onInit tests it and
     * onUtteranceCompleted writes it back.
     */
    int savedRingerMode;
  /**
   * Counts announced battery events since the last finished utterance or destroy. The volume to
   * restore is captured only while this is 1.
   */
  int eventCount=0;
    /**
     * Maps the stored code to a Locale: "de" gives Locale.GERMANY and an unknown code such as "xx"
     * falls to Locale.US. The pt, tr, hi and ru cases carry a language only, with no country.
     */
    private Locale toLocale(String localeName){
        switch (localeName) {
            case "us":
                return Locale.US;
            case "fr":
                return Locale.FRANCE;
            case "ja":
                return Locale.JAPAN;
            case "zh":
                return Locale.CHINA;
            case "it":
                return Locale.ITALY;
            case "de":
                return Locale.GERMANY;
            case "pt":
                return new Locale("pt");
            case "tr":
                return new Locale("tr");
            case "hi":
                return new Locale("hi");
            case "ru":
                return new Locale("ru");
            default:
                return  Locale.US;
        }

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later this promotes the service to the foreground; below O it does
        // nothing and the service runs as an ordinary started service.
        startForegroundNotification();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
        // to onReceive, which can announce right at start.
        registerReceiver(batteryReceiver, filter);

    }

    @Override
    public void onDestroy() {
        // Resetting the counter lets a later run capture the volume afresh.
        eventCount=0;
        if(tts!=null){
            tts.shutdown();
        }
        if(batteryReceiver!=null){
            unregisterReceiver(batteryReceiver);
        }
        super.onDestroy();
    }
    private void startForegroundNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_NONE keeps the channel silent; the builder uses the same channel ID,
            // which ties the notification to it.
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", "Notification", NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
            notificationBuilder.setContentTitle("Monitoring battery");
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.build();
            notification = notificationBuilder.build();
            // Uses the notification built just above as the foreground notification.
            startForeground(12, notification);
        }

    }
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {

            // Cleared first so a broadcast that matches no case leaves no stale text from an
            // earlier one.
            announcement = null;
                    prefs = context.getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
                    // A missing level (ACTION_POWER_CONNECTED has no extras) reads as 0, which
                    // the low-battery check skips.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                    boolean isFullyCharged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                    // Only USB and AC count as plugged in; any other EXTRA_PLUGGED value,
                    // including -1 when absent, falls through to the later branches.
                    boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                    boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

                    if (usbCharge || acCharge) {
                        // Power connected
                        if (isFullyCharged && prefs!=null && prefs.getBoolean("batteryFullSpeak",false)&&prefs.getBoolean("isBatteryAnnounce",false)){
                            // The message names the cable for USB and the charger for AC.
                            announcement = usbCharge ?
                                    "Battery fully charged. Please unplug your cable" :
                                    "Battery fully charged. Please unplug your charger";

                            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                            // Pre-increment means only the first event of a run saves the volume;
                            // later ones would read the already raised level.
                            if(++eventCount==1){
                                savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                            savedRingerMode=audioManager.getRingerMode();
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // Example: a maximum of 15 gives 14, used when no mediaVolume
                            // preference is stored.
                            defaultVolume = maxVolume-1;
                            if(audioManager!=null){
                                Log.i("mttsDone","onStart:doneeeee innn");
                                // Raises the media volume before the engine exists; flag 0 shows
                                // no volume UI.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", defaultVolume), 0);
                            }
                            // Each qualifying event creates a new engine in place of the previous
                            // one. Speech starts only in onInit, once the engine is ready.
                            if(tts!=null){
                                tts.shutdown();
                            }
                            tts = new TextToSpeech(context, BatteryAnnounceService.this);
                        }
                    } else if (isFullyCharged) {


                        if (prefs!=null && prefs.getBoolean("batteryFullSpeak",false)&&prefs.getBoolean("isBatteryAnnounce",false)){
                    announcement   = "Battery fully charged";
                            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                            if(++eventCount==1){
                                savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);}
                            savedRingerMode=audioManager.getRingerMode();
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            defaultVolume = maxVolume-1;
                            if(audioManager!=null){
                                Log.i("mttsDone","onStart:doneeeee innn");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", defaultVolume), 0);
                            }
                            if(tts!=null){
                                tts.shutdown();
                            }
                            tts = new TextToSpeech(context, BatteryAnnounceService.this);
                        }
                    } else if (level > 0 && level < 20 &&!usbCharge &&!acCharge ) {
                        // Low battery
                        if (prefs!=null && prefs.getBoolean("batteryLowSpeak",false)&&prefs.getBoolean("isBatteryAnnounce",false)){
                            announcement = "Battery low. Please connect your charger";
                            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                            if(++eventCount==1){
                                savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                            savedRingerMode=audioManager.getRingerMode();
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            defaultVolume = maxVolume-1;
                            if(audioManager!=null){
                                Log.i("mttsDone","onStart:doneeeee innn");
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", defaultVolume), 0);
                            }
                            if(tts!=null){
                                tts.shutdown();
                            }
                            tts = new TextToSpeech(context, BatteryAnnounceService.this);
                             }
                    }

        }
    };
    /**
     * Returns true only when the engine accepts the text. QUEUE_FLUSH drops anything still queued,
     * and the fixed utterance ID makes the engine report completion to onUtteranceCompleted.
     */
    private boolean speak(String bodyText){
        // AppFlags.batterySpeakEnabled (cleared while a call rings or is up, unless "speakDuringCallBat" is
        // false) gates every announcement, even after the engine is ready.
        if(!AppFlags.batterySpeakEnabled.get()){
            return false;
        }
        HashMap<String,String> idMap = new HashMap<>();
        idMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
        return tts.speak(bodyText, TextToSpeech.QUEUE_FLUSH, idMap)==TextToSpeech.SUCCESS;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getExtras() != null) {
            // A start whose "turnOff" extra equals "turnOff" stops the service, which then runs
            // onDestroy.
            if (intent.getStringExtra("turnOff").equals("turnOff")) {
                stopSelf();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the check above allows for.
        return Service.START_STICKY;
    }
    @Override
    public void onInit(int status) {
        // Without an utterance no completion callback comes, so the volume and ringer mode are put
        // back and the engine shut down at the end.
        boolean spoken=false;
        if(status == TextToSpeech.SUCCESS){
            int result;
            // Any exception while choosing the locale falls back to English; a missing preference
            // reads as "us".
            try {
                if (prefs.getString("speakingLocale","us")!=null) {
                    String localeString = prefs.getString("speakingLocale", "us");
                    if (localeString != null) {
                        result = tts.setLanguage(toLocale(localeString));
                    } else {
                        result = tts.setLanguage(Locale.ENGLISH);
                    }
                }else{
                    result = tts.setLanguage(Locale.ENGLISH);
                }
            }catch (Exception e){
                result =  tts.setLanguage(Locale.ENGLISH);
                e.printStackTrace();
            }
            tts.setOnUtteranceCompletedListener(this);
            boolean speakPermitted=false;
            // Missing voice data or an unsupported language blocks speech; any other result allows
            // it.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                speakPermitted=false;
            }else{
                speakPermitted=true;
            }
            if(speakPermitted){
                // Checked again here, so turning announcements off before the engine is ready
                // still silences them.
                if(prefs.getBoolean("isBatteryAnnounce",false)) {
                    // Silent and vibrate each need their own preference; any other ringer mode
                    // speaks with no further check.
                    if (savedRingerMode == AudioManager.RINGER_MODE_SILENT) {
                        if (prefs.getBoolean("AnnouncewhileSilentModeBat", false)) {
                            spoken=speak(announcement);
                        }
                    } else if (savedRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                        if (prefs.getBoolean("AnnouncewhileVibrateModeBat", false)) {
                            spoken=speak(announcement);
                        }
                    } else {
                        spoken=speak(announcement);}
                }
            }
    }else if (status == TextToSpeech.ERROR) {
            // An init error only logs, and spoken stays false, so the restore below still runs.
            Log.i("iaminn","notiiiiiii  successss = errrorrrrrrrrr "+AppFlags.pendingSender);
        }
        if(!spoken){
            onUtteranceCompleted(null);
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Clearing the count lets the next event save the volume again.
        eventCount=0;
        try {
            if (tts != null) {
                // The engine is not reused, since each event builds a new one.
                tts.stop();
                tts.shutdown();
            }
            if (audioManager != null) {
                // Writes back the saved ringer mode, then the saved media volume. Any exception is
                // printed and ignored, so the callback returns normally.
                audioManager.setRingerMode(savedRingerMode);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
