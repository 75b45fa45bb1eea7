/*
 * Runs as a foreground service that needs a true "start" extra and a "number" extra. It looks up
 * the caller's name, decides from the AnnouncerList preference whether to speak, and may blink the
 * torch on its own thread. onCreate posts the ongoing notification; onStartCommand sets up the
 * handler, the TextToSpeech engine and the runnable that speaks. Announcements are chained: the
 * engine's init callback schedules the first, and each finished utterance schedules the next while
 * AnnounceRepeat is on. onDestroy uses the running flag and the handler to stop the chain and the
 * torch thread, then restores the music volume.
 */
package com.miritra.callerid.name.sms.announcer.free.callServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;

/**
 * Foreground service for a ringing call while colour calling is off (started by
 * MyCallScreeningService_jzz with "number" and "start", stopped with stopService). It speaks the
 * caller's contact name, or the number, the way ForeGroundStarter does, and blinks the torch when
 * isFlashEnabled and flashAlertCaller are both set.
 */
public class TTS_Service extends Service {
    SharedPreferences prefs;
    AudioManager audioManager;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    private TextToSpeech tts;
    Handler announceHandler;
    Runnable announceRunnable;
    /**
     * The contact's display name, or the raw number when no contact matches; it is fixed once per
     * start.
     */
    String callerName;
    /**
     * When this is false the first scheduled run returns without speaking, and since no utterance
     * finishes, onDone never schedules another.
     */
    boolean shouldAnnounce = false;
    /**
     * -1 means no volume has been saved. It is set once, on the first silent-mode announcement, so
     * onDestroy restores the volume from before the service raised it.
     */
    int savedVolume = -1;
    /**
     * Read by FlashThread before every toggle; onDestroy clears it.
     */
    volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder refers to the "CHANNEL_ID" channel, which the next step creates on
            // Android O and later, where a notification must name an existing channel.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("CHANNEL_ID", "Notification", NotificationManager.IMPORTANCE_LOW));
            }
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
            notificationBuilder.setContentTitle("Announcer running");
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0,
                    new Intent(this, ActivityHome_jzz.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            notificationBuilder.setOnlyAlertOnce(true);
            Notification notification = notificationBuilder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The notification id is 19; from Android Q on, the media playback type is passed
                // with it.
                startForeground(19, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(19, notification);
            }
        } catch (Exception e) {
            // A failure anywhere above is only logged, and the service keeps running without
            // reaching the foreground.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a false or missing "start" flag, or a missing number ends the service at
        // once. START_NOT_STICKY keeps the system from recreating it with a null intent after it
        // is killed.
        if (intent == null || !intent.getBooleanExtra("start", false) || intent.getStringExtra("number") == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A second start while the handler exists is ignored, so the engine and the flash thread
        // are set up once per service instance; the new number is never looked up.
        if (announceHandler != null) {
            // Already announcing this call.
            return START_NOT_STICKY;
        }
        String number = intent.getStringExtra("number");
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        announceHandler = new Handler();
        callerName = lookupName(number);

        // AnnouncerList: 0 every caller, 1 numbers in ContactsDatabase, 2 numbers that are not
        // system contacts (as ForeGroundStarter decides).
        switch (prefs.getInt("AnnouncerList", 0)) {
            // Any AnnouncerList value other than 0, 1 or 2 leaves shouldAnnounce false.
            case 0:
                shouldAnnounce = true;
                break;
            case 1:
                ContactsDatabase contactsDatabase = new ContactsDatabase(this);
                // Tries the raw number, then its formatted form, then the part after the first
                // four characters as a suffix. For "0123456789" the suffix searched is "456789";
                // numbers of four characters or fewer skip the suffix test.
                shouldAnnounce = contactsDatabase.hasNumber(number) || contactsDatabase.hasNumber(PhoneNumberUtils.formatNumber(number))
                        || (number.length() > 4 && contactsDatabase.hasNumberSuffix(number.substring(4)));
                break;
            case 2:
                // Without contacts permission this case never announces.
                shouldAnnounce = ForeGroundStarter.hasContactsPermission(this) && !ForeGroundStarter.isContact(this, number);
                break;
        }

        // The flash starts whatever shouldAnnounce and the "call" preference say.
        if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertCaller", false)) {
            new FlashThread().start();
        }

        // With "call" off, no engine or runnable is created, so tts stays null and the service
        // shows only its notification and, if enabled, the flash.
        if (prefs.getBoolean("call", false)) {
            announceRunnable = new Runnable() {
                @Override
                public void run() {
                    // Returning here ends the repeat chain, because only a finished utterance
                    // schedules the next run.
                    if (!shouldAnnounce || tts == null) {
                        return;
                    }
                    // The ringer mode is read on every repeat, as in ForeGroundStarter.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            if (!prefs.getBoolean("AnnouncewhileSilentMode", false))
                                return;
                            // The volume is saved only on the first silent-mode run, so later
                            // repeats do not record the raised volume as the original.
                            if (savedVolume < 0)
                                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            // Sets music volume one below its maximum, with flags 0 so no volume
                            // UI appears; a maximum of 15 gives 14.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1, 0);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if (!prefs.getBoolean("AnnouncewhileVibrateMode", false))
                                return;
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            break;
                        // Any other ringer mode skips the announcement.
                        default:
                            return;
                    }
                    // QUEUE_FLUSH drops earlier queued text, and the "callerName" utterance id
                    // makes the engine report onDone, which drives the repeat. With prefixText "Hi
                    // " and callerName "5551234" the engine speaks "Hi 5551234 is calling you".
                    tts.speak(prefs.getString("prefixText", "") + callerName + " is calling you", TextToSpeech.QUEUE_FLUSH, null, "callerName");
                }
            };
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // The null check covers a service destroyed before the engine finished
                    // starting.
                    if (status != TextToSpeech.SUCCESS || tts == null) {
                        Log.d("TTS", "Initilization Failed!");
                        return;
                    }
                    try {
                        tts.setPitch(prefs.getFloat("pitch", 1));
                        tts.setSpeechRate(prefs.getFloat("speed", 1));
                        String selectedLanguage = prefs.getString("speakingLocale", "us");
                        // A null stored locale falls back to "us".
                        int result = tts.setLanguage(ForeGroundStarter.toLocale(selectedLanguage != null ? selectedLanguage : "us"));
                        // An unsupported language never schedules the first announcement, so
                        // nothing is spoken for this call.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.d("TTS", "This Language is not supported");
                        } else {
                            scheduleNextAnnounce();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // onDone arrives off the main thread; scheduleNextAnnounce posts through the handler
            // made in onStartCommand, so the runnable still runs on that handler's thread.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // AnnounceRepeat defaults to true, so unless it is turned off the announcement
                    // repeats until the service stops. onError schedules nothing, so an error ends
                    // the chain.
                    if (prefs.getBoolean("AnnounceRepeat", true))
                        scheduleNextAnnounce();
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        }
        return START_NOT_STICKY;
    }

    /**
     * 600 ms, or 6500 ms with AnnounceDelay, before each announcement.
     */
    private void scheduleNextAnnounce() {
        // Checking running stops an utterance that finishes after onDestroy from posting again.
        if (announceHandler != null && running)
            announceHandler.postDelayed(announceRunnable, prefs.getBoolean("AnnounceDelay", false) ? 6500 : 600);
    }

    /**
     * The contact's display name, or the number itself when no contact matches or the lookup
     * fails.
     */
    private String lookupName(String number) {
        Cursor cursor = null;
        try {
            // PhoneLookup matches through the contacts provider rather than by exact string. The
            // number is URI-encoded so characters such as "+" or "#" survive in the path.
            cursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first match is used; a null display name falls through to the number.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // This return is also reached when the query throws, for example a SecurityException
        // without contacts permission.
        return number;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so FlashThread and scheduleNextAnnounce see it before the engine is
        // released.
        running = false;
        if (announceHandler != null)
            announceHandler.removeCallbacks(announceRunnable);
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // Nulling tts makes a late runnable or onInit callback do nothing.
            tts = null;
        }
        // The volume is restored only if a silent-mode announcement raised it.
        if (savedVolume >= 0 && audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        super.onDestroy();
    }

    /**
     * Blinks the torch 20 times, 300 ms per toggle, as ForeGroundStarter's FlashThread does, and
     * leaves it off. Stops early once the service is destroyed.
     */
    private class FlashThread extends Thread {
        int flashCount = 20;
        int flashDelay = 300;

        public void run() {
            CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            boolean torchOn = false;
            try {
                // Uses the first camera id; with no camera the array access throws, and the
                // exception is logged.
                String cameraId = cameraManager.getCameraIdList()[0];
                // Counts down 40 toggles, 20 on and 20 off, checking running before each. It
                // sleeps between toggles but not after the last, so a full run takes 39 × 300 ms =
                // 11.7 s.
                for (int i = flashCount * 2; i > 0 && running; i--) {
                    torchOn = !torchOn;
                    cameraManager.setTorchMode(cameraId, torchOn);
                    if (i != 1)
                        Thread.sleep(flashDelay);
                }
                // After an early stop on an odd toggle the torch would stay lit; this turns it
                // off.
                if (torchOn)
                    cameraManager.setTorchMode(cameraId, false);
            } catch (Exception e) {
                Log.d("flashLightTesting", "Error : " + e.getMessage());
            }
        }
    }
}
