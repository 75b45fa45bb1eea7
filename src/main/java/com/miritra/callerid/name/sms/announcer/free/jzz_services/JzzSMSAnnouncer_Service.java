/*
 * Runs as a foreground service that speaks incoming message, call and battery events through a
 * TextToSpeech engine, and can blink the camera torch. Most events arrive as local broadcasts with
 * action "messagesEvents", and their "events" extra picks the branch in eventReceiver;
 * onStartCommand handles "stop" itself and passes "startBattery" and "unregister" on. SMS and
 * "WhatsAppAnnouncer" events are posted with a delay on the shared handler and spoken by
 * announceSms or speakWhatsApp, while "WhatsAppCall" loops callSpeechRunnable on callHandler. The
 * engine's onDone listener switches on the shared eventType field to repeat an SMS, clear the
 * handler or schedule the next call announcement. Settings are read from the "SpeakCallerName"
 * preferences each time an event is handled.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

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
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.R;

import java.util.Locale;

/**
 * Implements OnInitListener so that every engine, whether made in onCreate or rebuilt by
 * eventReceiver, reports to onInit, which sets the language and installs the progress listener
 * that drives repeats.
 */
public class JzzSMSAnnouncer_Service extends Service implements TextToSpeech.OnInitListener {

    /**
     * Created in onCreate and shut down and nulled by the stop paths and onDestroy; eventReceiver
     * builds a new one when it finds this null.
     */
    private TextToSpeech tts;
    /**
     * Opened in onCreate from the "SpeakCallerName" file; eventReceiver reopens it if onDestroy
     * has nulled it.
     */
    SharedPreferences prefs;
    AudioManager audioManager;
    /**
     * Counts the announcements made for the current SMS. announceSms increments it on every call,
     * onDone compares it with "SmsRepeatTimes", and it returns to 0 when the handler is cleared.
     * Example with "SmsRepeatTimes" 2: the first run makes it 1, onDone sees 2 > 1 and announces
     * again, making it 2, then 2 > 2 fails and it resets, so the message is heard twice.
     */
    int repeatCount = 0;
    /**
     * Delay before the posted SMS runnable runs: 600 ms normally, 5000 ms when "AnnounceDelaySms"
     * is on. Each SMS event overwrites it.
     */
    int delayMs = 600;
    int firstCallDelayMs = 300;
    /**
     * Set false only in onDestroy. FlashBlinker checks it before each toggle, so a blink still
     * running stops at its next step once the service is destroyed.
     */
    boolean running = true;
    /**
     * Static and created at most once by initFlashHardware; later blink runs find it non-null and
     * keep the existing lock.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Static. initFlashHardware fetches it again on every blink run, and onDestroy turns the torch
     * off through it before clearing it.
     */
    static CameraManager cameraManager;
    /**
     * Static torch state shared by every FlashBlinker thread. toggleFlash flips it and applies it
     * to camera ID "0"; turnFlashOff and onDestroy set it back to false.
     */
    private static boolean torchOn = false;
    int savedRingerMode;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;
    Handler handler;
    /**
     * Set by announceSms on each call from its arguments and read back within that same call to
     * build the spoken text.
     */
    public String callerName, content;
    /**
     * Saved by smsRunnable from the broadcast, so that onDone can call announceSms again with the
     * same sender and body for repeats.
     */
    String title, message;

    /**
     * Type of the latest event seen by eventReceiver. onDone switches on it rather than on the
     * utterance, so a newer event changes how the current utterance's completion is handled. It
     * starts empty, so onDone does nothing until the first event.
     */
    String eventType = "";

    /**
     * Replaced on each SMS event. removeCallbacks removes only the instance this field holds at
     * that moment, so a runnable from an earlier event that is still waiting is not removed.
     */
    Runnable smsRunnable;
    /**
     * Replaced on each "WhatsAppAnnouncer" event, with the same rule as smsRunnable: only the
     * current instance can be removed.
     */
    Runnable whatsAppRunnable;

    /**
     * Last non-empty "number" extra from a "WhatsAppCall" event. It is kept across events, so a
     * later start event without a number reuses it, and callSpeechRunnable speaks nothing while it
     * is empty.
     */
    String callerNumber = "";
    /**
     * Non-null only while a call announcement loop runs: a start event creates it, and
     * stopSpeaking or onDestroy nulls it. onDone reschedules only while it is set.
     */
    Handler callHandler;

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tears down what the service set up: the local receiver, the battery receiver if it was
     * registered, the engine, the pending runnables of both handlers and the torch. It then clears
     * running so a FlashBlinker still in its loop stops at its next check.
     */
    @Override
    public void onDestroy() {
        Log.d("smsAnnouncerService", "destroyed");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: only "startBattery" registers it.
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        if (audioManager != null) {
            audioManager = null;
        }

        if (prefs != null) {
            prefs = null;
        }

        if (handler != null) {
            handler.removeCallbacks(smsRunnable);
            handler.removeCallbacks(whatsAppRunnable);
            handler = null;
        }

        // Removing the call runnable and nulling callHandler ends a running call loop, because
        // onDone reschedules only while callHandler is set.
        if (callHandler != null) {
            callHandler.removeCallbacks(callSpeechRunnable);
            callHandler = null;
        }
        // The torch-off command is sent only from API 26, the same level turnFlashOff uses.
        // Clearing the static cameraManager means the next blink run must fetch it again, which
        // initFlashHardware does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && cameraManager != null) {
            if (torchOn) {
                torchOn = false;
                try {
                    cameraManager.setTorchMode("0", false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
            cameraManager = null;
        }
        running = false;
        // Reset outside the version check so that on lower API levels the next blink also starts
        // from torch off.
        torchOn = false;

        super.onDestroy();
    }

    /**
     * Prepares the engine, preferences and audio manager before going foreground and registering
     * the receiver, so eventReceiver normally finds them ready. Speech works only after onInit
     * reports success.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("smsAnnouncerService", "created");

        tts = new TextToSpeech(this, this);
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Promotes the service to the foreground with an ongoing notification. Below API 26 the
        // helper does nothing, and the service is not made a foreground service.
        startForegroundNotification();

        // Only local broadcasts with action "messagesEvents" reach eventReceiver, and it stays
        // registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("messagesEvents"));
    }

    /**
     * Runs once for each engine, including engines rebuilt by eventReceiver, so the language and
     * the progress listener are applied again every time. On failure neither is set, and onDone
     * never runs for that engine.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                int result = 0;
                // Picks the locale from the "speakingLocale" preference, default "us", through
                // localeForCode. For example "ru" gives Locale("ru"), and an unlisted code gives
                // US English. The null branches also fall back to US English.
                if (prefs.getString("speakingLocale", "us") != null) {
                    String loc = prefs.getString("speakingLocale", "us");
                    if (loc != null) {
                        result = tts.setLanguage(localeForCode(loc));
                    } else {
                        result = tts.setLanguage(Locale.US);
                    }
                } else {
                    result = tts.setLanguage(Locale.US);
                }
                // A missing or unsupported language is only logged; nothing here stops later
                // speech.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("SmsTesting", "This Language is not supported");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SmsTesting", "Error : " + e.getMessage());
            }

            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.d("smsAnnouncerService", "On Start Speaking");
                }

                @Override
                public void onDone(String utteranceId) {
                    Log.d("smsAnnouncerService", "On Done Speaking");

                    // Ignores completions until eventReceiver has set a type.
                    if (eventType != null && !eventType.equals("")) {
                        switch (eventType) {
                            case "SMSAnnouncer":
                                if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                                    int repeatTimes = prefs.getInt("SmsRepeatTimes", 0);
                                    if (repeatTimes > repeatCount) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // Repeats reuse the title and message saved by
                                            // smsRunnable and call announceSms directly, not
                                            // through the handler, so there is no extra delay
                                            // between repeats. If that call speaks nothing, no
                                            // further onDone follows and the repeats stop there.
                                            announceSms(title, message);
                                        }
                                    } else {
                                        // Clearing the handler to null makes the next SMS or
                                        // "WhatsAppAnnouncer" event create a new one. repeatCount
                                        // is reset only inside this null check.
                                        if (handler != null) {
                                            handler.removeCallbacks(smsRunnable);
                                            handler = null;
                                            repeatCount = 0;
                                        }
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.removeCallbacks(smsRunnable);
                                        handler = null;
                                        repeatCount = 0;
                                    }
                                }
                                break;

                            case "WhatsAppAnnouncer":
                                // Messages of this type are spoken once; when speech finishes, the
                                // pending runnable is dropped, the handler is cleared and the
                                // count is reset.
                                if (handler != null) {
                                    handler.removeCallbacks(whatsAppRunnable);
                                    handler = null;
                                    repeatCount = 0;
                                }
                                break;

                            // A finished call utterance schedules the next one 2000 ms later, so
                            // the number is repeated until stopSpeaking removes the callback and
                            // clears callHandler. If callSpeechRunnable speaks nothing, no onDone
                            // follows and the loop ends.
                            case "WhatsAppCall":
                                if (callHandler != null) {
                                    scheduleCallSpeech(true);
                                }
                                break;
                        }
                    }
                    Log.d("smsAnnouncerService", handler != null ? "Handler not Null" : "Handler is Null");
                }

                @Override
                public void onError(String utteranceId) {
                    Log.d("TextToSpeech", "On Error");
                }
            });
        } else {
            // Failed
            Log.d("SmsTesting", "Initilization Failed!");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "stop" is handled here; "startBattery" and "unregister" go to eventReceiver as their
        // local broadcasts do. All other types arrive as local broadcasts.
        if (intent != null && intent.getStringExtra("events") != null) {
            String type = intent.getStringExtra("events");
            // Stops the engine and the pending message runnables, leaves the foreground and
            // removes the notification, then stops the service. onDestroy follows and does the
            // rest of the cleanup, including the call loop and the torch.
            if (type != null && "stop".equals(type)) {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }

                if (handler != null) {
                    handler.removeCallbacks(smsRunnable);
                    handler.removeCallbacks(whatsAppRunnable);
                    handler = null;
                }
                stopForeground(true);
                this.stopSelf();
            } else if ("startBattery".equals(type) || "unregister".equals(type)) {
                // The same intent is passed on, so its "events" extra drives eventReceiver as a
                // broadcast would. That path also requires "isEnabled", so with it off these two
                // commands are ignored.
                eventReceiver.onReceive(this, intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Speaks the battery phrases. Null text and text of one character or less are ignored, and
     * below API 21 nothing is spoken. QUEUE_FLUSH cuts off any message or call announcement
     * already playing.
     */
    private void speakText(String text) {
        Log.d("BatteryTesting", "Text : " + text);
        if (text == null || text.length() <= 1) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Every utterance uses the same utterance ID and onDone ignores it, switching on
            // eventType instead. Battery speech therefore also runs the onDone branch of the last
            // event type; while a "WhatsAppCall" is announced it schedules another call
            // announcement.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
        }
    }

    /**
     * Registered by the "startBattery" event for ACTION_BATTERY_CHANGED and
     * ACTION_POWER_CONNECTED. Because the battery-changed broadcast is sticky, it is delivered
     * once on registration and again on every change, so the same phrase can be spoken many times
     * while the state lasts.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For an intent without these extras, the defaults (level 0, status -1, plugged -1) go
            // to the not-charging branch, where isFull is false and level 0 fails the level > 0
            // test, so nothing is spoken.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            boolean isFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only USB and AC count as charging. Any other plugged value, including -1, goes to
            // the not-charging branch.
            boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            Log.d("BatteryTesting", "level : " + level);
            Log.d("BatteryTesting", "isFull : " + isFull);
            Log.d("BatteryTesting", "Usb charge : " + usbCharge);
            Log.d("BatteryTesting", "AC Charge : " + acCharge);
            if (usbCharge || acCharge) {
                if (isFull) {
                    // Both the specific setting and the master "isBatteryAnnounce" must be on
                    // before any battery phrase is spoken.
                    if (prefs != null && prefs.getBoolean("batteryFullSpeak", false)) {
                        if (prefs.getBoolean("isBatteryAnnounce", false)) {
                            if (usbCharge) {
                                speakText("Battery fully charged. Please unplug your cable");
                            } else {
                                speakText("Battery fully charged. Please unplug your charger");
                            }
                        }
                    }
                }
            } else {
                // Not charging
                if (isFull) {
                    if (prefs != null && prefs.getBoolean("batteryFullSpeak", false)) {
                        if (prefs.getBoolean("isBatteryAnnounce", false)) {
                            speakText("Battery fully charged");
                        }
                    }
                } else if (level > 0 && level < 20) {
                    if (prefs != null && prefs.getBoolean("batteryLowSpeak", false)) {
                        if (prefs.getBoolean("isBatteryAnnounce", false)) {
                            speakText("Battery low. Please connect your charger");
                        }
                    }
                }
            }
        }
    };

    /**
     * Dispatches each event on its "events" extra. It first rebuilds the preferences, engine and
     * audio manager if a stop path or onDestroy cleared them, so an event after a stop still has
     * objects to use.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (prefs == null) {
                    prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
                }
                if (tts == null) {
                    // The new engine reports to this service's onInit. Speech requested before
                    // that init finishes does not play.
                    tts = new TextToSpeech(context, JzzSMSAnnouncer_Service.this);
                }
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }

                savedRingerMode = audioManager.getRingerMode();

                Log.d("whatsCall", "hit");

                audioManager.setRingerMode(savedRingerMode);

                if (intent.getStringExtra("events") != null) {
                    String type = intent.getStringExtra("events");
                    // With "isEnabled" off (it defaults to on), the switch below is skipped,
                    // including "stop", "startBattery" and "unregister". The "WhatsAppCall" block
                    // after it still runs.
                    boolean isEnabled = prefs.getBoolean("isEnabled", true);
                    Log.d("WhatsappTesting", "IsEnabled : " + isEnabled);
                    if (isEnabled && type != null) {
                        // The earlier type is kept so that "stop" knows which pending runnable to
                        // cancel.
                        String previousType = eventType;
                        eventType = type;
                        Log.d("smsAnnouncerService", "type : " + eventType);
                        switch (type) {
                            // Drops the pending announcement of the event before it, shuts the
                            // engine down and stops the service; onDestroy then unregisters this
                            // receiver.
                            case "stop":
                                switch (previousType) {
                                    case "SMSAnnouncer":
                                        if (handler != null) {
                                            handler.removeCallbacks(smsRunnable);
                                            handler = null;
                                        }
                                        break;

                                    case "WhatsAppAnnouncer":
                                        if (handler != null) {
                                            handler.removeCallbacks(whatsAppRunnable);
                                            handler = null;
                                        }
                                        break;
                                }
                                if (tts != null) {
                                    tts.stop();
                                    tts.shutdown();
                                    tts = null;
                                }
                                stopSelf();
                                break;

                            case "startBattery":
                                // Any exception from registration is only printed, so the sender
                                // of "startBattery" is not told whether battery announcements
                                // started.
                                IntentFilter batteryFilter = new IntentFilter();
                                batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                                batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);

                                try {
                                    registerReceiver(batteryReceiver, batteryFilter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "unregister":
                                try {
                                    // Unregistering a receiver that is not registered throws
                                    // IllegalArgumentException. It is caught here, so "unregister"
                                    // can be sent any number of times.
                                    if (batteryReceiver != null) {
                                        unregisterReceiver(batteryReceiver);
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case "SMSAnnouncer":
                                // SMS announcements are scheduled only on API 26 and above, and
                                // only when the broadcast carries a "title" extra.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (intent.getStringExtra("title") != null) {

                                        Log.d("smsAnnouncerService", "announcerSMS");

                                        // The runnable captures this broadcast's intent and checks
                                        // that both "title" and "message" are present. It saves
                                        // them in fields so that repeats from onDone can reuse
                                        // them.
                                        smsRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("smsAnnouncerService", "inside Runnable");
                                                if (intent.getStringExtra("title") != null && intent.getStringExtra("message") != null) {

                                                    title = intent.getStringExtra("title");
                                                    message = intent.getStringExtra("message");

                                                    announceSms(intent.getStringExtra("title"), intent.getStringExtra("message"));
                                                }
                                            }
                                        };
                                        // Reuses an existing handler, which may still hold another
                                        // pending runnable. Looper.myLooper() is the looper of the
                                        // thread delivering this event.
                                        if (handler == null) {
                                            handler = new Handler(Looper.myLooper());
                                        }
                                        if (prefs.getBoolean("AnnounceDelaySms", false)) {
                                            delayMs = 5000;
                                        } else {
                                            delayMs = 600;
                                        }
                                        handler.postDelayed(smsRunnable, delayMs);
                                    }
                                }
                                break;

                            case "WhatsAppAnnouncer":
                                Log.d("whatsSpeakTest", "WhatsAppName : " + intent.getStringExtra("WhatsAppName"));
                                // Scheduled only when the "WhatsAppName" extra is present. There
                                // is no API check here, but speakWhatsApp speaks only on API 26
                                // and above.
                                if (intent.getStringExtra("WhatsAppName") != null) {

                                    Log.d("whatsSpeakTest", "check 1");

                                    whatsAppRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("whatsSpeakTest", "check 2");
                                            // At least one of the sender-name or content settings
                                            // must be on, and the same test is repeated inside
                                            // each ringer-mode case before speaking.
                                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                                Log.d("whatsSpeakTest", "check 3");
                                                switch (audioManager.getRingerMode()) {
                                                    case AudioManager.RINGER_MODE_NORMAL:
                                                        Log.d("whatsSpeakTest", "Normal");
                                                        if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                                            speakWhatsApp(intent.getStringExtra("WhatsAppName"));
                                                        }
                                                        break;

                                                    case AudioManager.RINGER_MODE_SILENT:
                                                        Log.d("TestingTTSService", "Silent");
                                                        if (prefs.getBoolean("AnnouncewhileSilentModeWhats", false)) {
                                                            // In silent mode, a non-zero music stream volume is
                                                            // set to its own value, and a muted stream is set to
                                                            // four steps below its maximum, for example 11 when
                                                            // the maximum is 15.
                                                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                                            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                                            if (currentVolume != 0) {
                                                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                                                            } else {
                                                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 4, 0);
                                                            }

                                                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                                                speakWhatsApp(intent.getStringExtra("WhatsAppName"));
                                                            }
                                                        }
                                                        break;

                                                    // Vibrate mode speaks only with
                                                    // "AnnouncewhileVibrateModeWhats" on and does not
                                                    // change the stream volume.
                                                    case AudioManager.RINGER_MODE_VIBRATE:
                                                        Log.d("TestingTTSService", "Vibrate");
                                                        if (prefs.getBoolean("AnnouncewhileVibrateModeWhats", false)) {
                                                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                                                speakWhatsApp(intent.getStringExtra("WhatsAppName"));
                                                            }
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    };

                                    if (handler == null) {
                                        handler = new Handler(Looper.myLooper());
                                    }
                                    // Fixed 600 ms delay; unlike SMS, no setting lengthens it.
                                    handler.postDelayed(whatsAppRunnable, 600);
                                }
                                break;
                        }
                    }

                    // Handled even when "isEnabled" is off. A "start" extra of true begins the
                    // call loop, and any other value stops it.
                    if (type != null && type.equals("WhatsAppCall")) {
                        eventType = type;
                        Log.d("whatsCall", "check 1");
                        if (intent.getStringExtra("number") != null && intent.getStringExtra("number").length() > 0) {
                            callerNumber = intent.getStringExtra("number");
                        }
                        if (intent.getBooleanExtra("start", false)) {
                            Log.d("whatsCall", "check 2");
                            if (prefs.getBoolean("whatsAppMessageContent", false)) {
                                // Created only when "whatsAppMessageContent" is on. new Handler()
                                // binds to the current thread's looper, and the loop then
                                // continues through onDone until stopSpeaking.
                                callHandler = new Handler();
                                scheduleCallSpeech(false);
                            }
                        } else {
                            stopSpeaking();
                        }
                    }
                }
            }
        }
    };

    /**
     * Puts one space between characters so the engine reads digits one by one. For example "123"
     * becomes "1 2 3", and an empty string returns empty.
     */
    public String spellOut(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c);
            if (i == text.length() - 1) {
                break;
            }
            sb.append(" "); // space between characters, none after the last
        }
        return sb.toString();
    }

    /**
     * Blinks the torch on its own thread so the sleeps do not block the caller. With blinkCount 3,
     * the loop runs for i from 6 down to 1: six toggles (on, off, three times) with five 500 ms
     * sleeps, about 2.5 s, and then turnFlashOff.
     */
    private class FlashBlinker extends Thread {
        int blinkCount = 3;
        int blinkIntervalMs = 500;

        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initFlashHardware();
                }

                for (int i = blinkCount * 2; i > 0; i--) {
                    if (!running) break;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Below API 23 toggleFlash does nothing, so no blink happens, although the
                        // loop still sleeps.
                        toggleFlash();
                    }
                    // No sleep after the last toggle, so six toggles need only five intervals.
                    if (i != 1) Thread.sleep(blinkIntervalMs);
                }

                // Turns off a torch left on when running became false partway through. After a
                // full run torchOn is already false, so this does nothing.
                turnFlashOff();
            } catch (Exception e) {
                Log.d("flashLightTesting", "Error : " + e.getMessage());
            }
        }
    }

    /**
     * Speaks one of three phrases, chosen by the "sms" and "smscontent" settings and gated by the
     * ringer mode, then starts a flash blink if enabled and counts the announcement. repeatCount
     * is incremented even when nothing was spoken, for example when the engine was already
     * speaking.
     */
    private void announceSms(String name, String msg) {
        int total = prefs.getInt("SmsRepeatTimes", 0);
        Log.d("repreatingTesting", "total : " + total);
        Log.d("repreatingTesting", "times : " + repeatCount);
        callerName = name;
        content = msg;

        String finalName = callerName;
        // Senders made only of digits are spelled out, for example "12345" becomes "1 2 3 4 5". A
        // name containing "+" or letters is read as it is.
        if(callerName.matches("[0-9]+")) {
            finalName = spellOut(callerName);
        }

        Log.d("smsAnnouncerService", "Name : " + callerName);
        Log.d("smsAnnouncerService", "Content : " + content);
        // Only the three standard ringer modes speak. Normal mode needs no extra setting, while
        // silent and vibrate each need their own enable flag.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    Log.d("SmsTesting", "Testing : " + finalName);
                    // The three branches exclude each other: name only, content only, or both.
                    // With both settings off nothing is spoken, and each branch speaks only if the
                    // engine is idle.
                    if (prefs.getBoolean("sms", false) && !prefs.getBoolean("smscontent", false)) {
                        if (callerName != null) {
                            if (callerName.length() > 0) {
                                Log.d("SmsTesting", "Testing : " + finalName);
                                if (!tts.isSpeaking()) {
                                    // The optional "prefixTextSms" text is joined with no
                                    // separator, so any spacing must be part of the preference
                                    // value.
                                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("SmsTesting", "Error : " + e.getMessage());
                }

                try {
                    if (!prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                        if (content != null) {
                            if (content.length() > 0) {
                                if (!tts.isSpeaking()) {
                                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                    if (callerName != null) {
                        if (callerName.length() > 0) {
                            if (content != null) {
                                if (content.length() > 0) {
                                    try {
                                        if (!tts.isSpeaking()) {
                                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName + " and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case AudioManager.RINGER_MODE_SILENT:
                Log.d("slientTesting", "ringer mode silent ");
                if (prefs.getBoolean("AnnouncewhileSilentModeSms", false)) {
                    // Uses the same music-stream rule as the other paths: a muted stream is set to
                    // four steps below its maximum before speaking.
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (currentVolume != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 4, 0);
                    }
                    Log.d("slientTesting", "ringer mode silent enabled");
                    if (prefs.getBoolean("sms", false) && !prefs.getBoolean("smscontent", false)) {
                        if (callerName != null) {
                            if (callerName.length() > 0) {
                                try {
                                    if (!tts.isSpeaking()) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    try {
                        if (!prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                            if (content != null) {
                                if (content.length() > 0) {
                                    if (!tts.isSpeaking()) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                        if (callerName != null) {
                            if (callerName.length() > 0) {
                                if (content != null) {
                                    if (content.length() > 0) {
                                        try {
                                            if (!tts.isSpeaking()) {
                                                tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName + " and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d("slientTesting", "ringer mode vibrate ");
                // Vibrate mode needs "AnnouncewhileVibrateModeSms" and speaks without changing the
                // stream volume.
                if (prefs.getBoolean("AnnouncewhileVibrateModeSms", false)) {
                    Log.d("slientTesting", "ringer mode vibrate enabled");
                    if (prefs.getBoolean("sms", false) && !prefs.getBoolean("smscontent", false)) {
                        if (callerName != null) {
                            if (callerName.length() > 0) {
                                try {
                                    if (!tts.isSpeaking()) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    try {
                        if (!prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                            if (content != null) {
                                if (content.length() > 0) {
                                    if (!tts.isSpeaking()) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false)) {
                        if (callerName != null) {
                            if (callerName.length() > 0) {
                                if (content != null) {
                                    if (content.length() > 0) {
                                        try {
                                            if (!tts.isSpeaking()) {
                                                tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + finalName + " and message is " + content, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

        try {

            Log.d("flashLightTesting", "isEnabled : " + prefs.getBoolean("flashAlertCaller", false));
            // Logs the "flashAlertCaller" setting, but blinks only when "flashAlertSMS" is on.
            // Each announcement, repeats included, starts its own blink thread.
            if (prefs.getBoolean("flashAlertSMS", false)) {
                new FlashBlinker().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("flashLightTesting", "Error : " + e.getMessage());
        }
        repeatCount++;
    }

    /**
     * Speaks the prefix from "prefixText", kept separate from the SMS prefix, followed by the
     * number and " is calling you". It follows the same ringer-mode rules as messages, with the
     * silent and vibrate flags that have no Sms suffix. The number is read as written, not spelled
     * out.
     */
    private final Runnable callSpeechRunnable = new Runnable() {
        @Override
        public void run() {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.d("TestingTTSService", "Normal");
                    if (callerNumber.length() > 0) {
                        Log.d("TestingTTSService", "inside");
                        tts.speak(prefs.getString("prefixText", "") + callerNumber + " is calling you", TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    Log.d("TestingTTSService", "Silent : " + prefs.getBoolean("AnnouncewhileSilentMode", false));
                    if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (currentVolume != 0) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        } else {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 4, 0);
                        }
                        if (callerNumber.length() > 0) {
                            tts.speak(prefs.getString("prefixText", "") + callerNumber + " is calling you", TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    }
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    Log.d("TestingTTSService", "Vibrate : " + prefs.getBoolean("AnnouncewhileVibrateMode", false));
                    if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                        if (callerNumber.length() > 0) {
                            tts.speak(prefs.getString("prefixText", "") + callerNumber + " is calling you", TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the camera manager on every blink run, since onDestroy may have cleared the static
     * field. The "myApp:NotifFlashlight" wake lock is created only while the static field is null.
     */
    private void initFlashHardware() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:NotifFlashlight");
            }
        }

        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
    }

    /**
     * Flips torchOn first and then applies it to the camera. Below API 23 the flag stays unchanged
     * and nothing happens.
     */
    private void toggleFlash() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                torchOn = !torchOn;
                cameraManager.setTorchMode("0", torchOn);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log.d("flashLightTesting", "Error : " + e.getMessage());
        }
    }

    /**
     * Only acts when the torch is marked on. Below API 26 the flag is reset but no command is sent
     * to the camera.
     */
    private void turnFlashOff() {
        try {
            if (cameraManager != null && torchOn) {
                torchOn = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cameraManager.setTorchMode("0", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First announcement after firstCallDelayMs (300 ms); repeats after 2000 ms.
     */
    private void scheduleCallSpeech(boolean isRepeat) {
        // isRepeat is true only when called from onDone; the first call comes from a start event.
        if (isRepeat) {
            callHandler.postDelayed(callSpeechRunnable, 2000);
        } else {
            callHandler.postDelayed(callSpeechRunnable, firstCallDelayMs);
        }
    }

    /**
     * Maps the stored short code to a Locale. Codes not listed, and "us", give US English; for
     * example "es" returns Locale.US.
     */
    private Locale localeForCode(String code) {
        switch (code) {
            case "de":
                return Locale.GERMANY;

            case "fr":
                return Locale.FRANCE;

            case "it":
                return Locale.ITALY;

            case "ja":
                return Locale.JAPAN;

            case "pt":
                return new Locale("pt");

            case "hi":
                return new Locale("hi");

            case "tr":
                return new Locale("tr");

            case "ru":
                return new Locale("ru");

            case "zh":
                return Locale.CHINA;

            case "us":
            default:
                return Locale.US;
        }
    }

    /**
     * Cuts off the current utterance and removes the pending call runnable. Nulling callHandler is
     * what makes the next onDone skip rescheduling.
     */
    private void stopSpeaking() {
        if (tts != null) tts.stop();
        if (callHandler != null) {
            callHandler.removeCallbacks(callSpeechRunnable);
            callHandler = null;
        }
    }

    /**
     * Sorts the "WhatsAppName" text into kinds. Text without "call" is a message, and "message
     * from" plus all spaces are removed. Otherwise text containing "missed" is a missed call, and
     * "missed call from" plus spaces are removed. Anything else is kept as it is and counts as
     * neither.
     */
    private void speakWhatsApp(String number) {
        Log.d("WhatsappTesting", "number : " + number);
        boolean isWhatsMessage = true;
        boolean isMissedCall = false;
        // Example: "Message from Alex Brown" is lowercased to "message from alex brown", the
        // prefix is removed to leave " alex brown", and dropping spaces gives "alexbrown". The
        // "call" test is made before lowercasing, so "Call" with a capital C does not count.
        if (number != null && number.length() > 0 && !number.contains("call")) {
            number = number.toLowerCase().replace("message from", "");
            number = number.replace(" ", "");
        } else {
            if (number != null && number.length() > 0 && number.toLowerCase().contains("missed")) {
                number = number.toLowerCase().replace("missed call from", "");
                number = number.replace(" ", "");
                isMissedCall = true;
            } else {
                Log.i("checkNum", "speakWhatsApp:founddddd " + number);
            }
            isWhatsMessage = false;
        }

        // When the stripped text passes PhoneNumberUtils.isGlobalPhoneNumber, a message is spoken
        // with "whatsAppSenderName" on, and a missed call from such a number speaks nothing.
        if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
            Log.d("WhatsappTesting", "speakWhatsApp: inside" + number);
            if (!isMissedCall) {
                if (prefs.getBoolean("whatsAppSenderName", false)) {
                    if (number != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tts.speak("You have a new whatsApp Message from " + number, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    }
                }
            } else {
                prefs.getBoolean("whatsAppMessageContent", false);
            }
        } else {
            Log.d("WhatsappTesting", "isWhatsMessage" + isWhatsMessage);
            // For senders that are not numbers, messages need "whatsAppSenderName". Other texts
            // need "whatsAppMessageContent" and are read as "You have a new whatsApp " plus the
            // text, and missed calls from names speak nothing.
            if (isWhatsMessage) {
                if (prefs.getBoolean("whatsAppSenderName", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        tts.speak("You have a new whatsApp message from " + number, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                }
            } else {
                if (prefs.getBoolean("whatsAppMessageContent", false)) {
                    if (!isMissedCall) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            tts.speak("You have a new whatsApp " + number, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates channel "CHANNEL_ID" and runs the service in the foreground with an ongoing
     * notification. Tapping it opens ActivityHome_jzz and clears the activities above it. Creating
     * a channel that already exists does not make a second one, so this can run on every onCreate.
     * The PendingIntent is marked immutable, as recent Android versions require a mutability flag.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel("CHANNEL_ID", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
            notificationBuilder.setContentTitle("Call Announcer");
            notificationBuilder.setContentText("Announcer Service is active");
            notificationBuilder.setAutoCancel(false);
            Intent in = new Intent(this, ActivityHome_jzz.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pi);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.build();
            notification = notificationBuilder.build();
            startForeground(12, notification);
        }
    }
}
