/*
 * Announces SMS notifications aloud with TextToSpeech and can blink the camera flash as an alert.
 * A caller hands each posted StatusBarNotification to handleNotification. That method keeps only
 * postings from the default SMS app and copies sender and text into AppFlags. When the static
 * announceCount shows the posting opens an announcement, it creates a TextToSpeech engine. The
 * engine's onInit sets language, pitch and rate, then speakMessage raises the media volume and
 * queues the sentence; onUtteranceCompleted either restores ringer mode and volume and resets the
 * counters, or schedules another pass on the main looper. handleNotification must run first,
 * because it sets the context, prefs and AudioManager that the callbacks read.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.miritra.callerid.name.sms.announcer.free.AppFlags;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.HuaweiFinishActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Covers the deprecated Camera, PowerManager.isScreenOn, OnUtteranceCompletedListener and
 * HashMap-parameter speak calls made below.
 */
@SuppressWarnings("deprecation")
public class HuawAnnounceService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Static, so it lasts across service instances in the process. It starts at 5, and each
     * finished announcement sets it to 0. The extras route in handleNotification treats 0 as the
     * cue to zero announceCount before counting, so after the first finished announcement every
     * such posting counts as 1 and is spoken. In this class only that check reads it.
     */
    public static int repeatLimit = 5;
    /**
     * Captured in handleNotification and written back on final completion and in onDestroy; this
     * class never sets any other ringer mode in between.
     */
    int originalRingerMode;
    /**
     * Sender and text captured from AppFlags when a posting starts speech. The first utterance
     * reads AppFlags directly instead, while the repeat runnables read these fields; both are set
     * to null on final completion.
     */
    public String message;
    public String sender;
    /** -1 until speakMessage saves the user's volume; onDestroy restores only a saved one. */
    public int originalVolume = -1;
    AudioManager audioManager;
    /**
     * True means the next completed utterance ends the announcement and restores audio. onInit
     * sets it false when AnnounceRepeatSms is on, sending completions into the repeat logic until
     * the last repeat sets it back.
     */
    boolean stopAfterSpeech = true;
    /**
     * One below the stream's maximum, e.g. a maximum of 15 gives 14; used as the default when the
     * "mediaVolume" preference is unset.
     */
    public int maxVolume;
    /**
     * Checked on each blink pass; when false the loop runs through without toggling or sleeping.
     */
    boolean flashEnabled = true;
    /**
     * Static counter shared across notifications. Only the posting that brings it to 1 (or 2 on
     * Xiaomi) starts speech. Later postings only overwrite AppFlags until a completion, or an
     * announcement that speaks nothing, resets it to 0.
     */
    public static int announceCount;
    /**
     * Utterances completed in repeat mode for the current announcement; compared against
     * "SmsRepeatTimes" and zeroed when the last repeat finishes.
     */
    int repeatCount = 0;
    /**
     * Set only by handleNotification; speakMessage and onUtteranceCompleted get system services
     * through it, so they depend on that call having run.
     */
    Context context;
    private Camera camera;
    private Camera.Parameters cameraParams;
    private SharedPreferences prefs;
    /**
     * Static torch state shared by every blink thread. toggleFlashLight flips it only after
     * setParameters succeeds, so a failed call leaves it matching the last mode applied.
     */
    private static boolean flashOn;
    /**
     * Replaced with a new engine by each posting that starts speech; it is the engine onInit
     * configures and the completion handlers shut down.
     */
    private TextToSpeech tts;

    /**
     * Used only below KitKat, where Telephony.Sms.getDefaultSmsPackage does not exist. It reads
     * the secure setting and returns the package of the resolved launcher activity, or null when
     * the setting is unset.
     */
    public static String getDefaultSmsPackage(Context context) {
        // Get the default SMS app package name from the settings
        String defaultPackage = Settings.Secure.getString(
                context.getContentResolver(),
                "sms_default_application");
        if (defaultPackage == null) {
            return null;
        }

        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        // Resolve the launcher activity of that package and return its package name.
        Intent smsIntent = packageManager.getLaunchIntentForPackage(defaultPackage);
        // The returned name comes from the activity resolved for the package's launch intent, not
        // straight from the setting.
        ResolveInfo resolveInfo = packageManager.resolveActivity(smsIntent, 0);
        return resolveInfo.activityInfo.packageName;

    }

    /**
     * Maps the stored "speakingLocale" code to a Locale. The English key is "us", not "en", so an
     * "en" value, like any unlisted code, lands in the default. The first six cases carry a
     * country, e.g. "de" gives German for Germany, while the last four build language-only
     * locales.
     */
    private Locale getLocaleForLanguage(String languageCode) {
        switch (languageCode) {
            case "us":
                return Locale.US;
            case "zh":
                return Locale.CHINA;
            case "ja":
                return Locale.JAPAN;
            case "de":
                return Locale.GERMANY;
            case "fr":
                return Locale.FRANCE;
            case "it":
                return Locale.ITALY;
            case "ru":
                return new Locale("ru");
            case "hi":
                return new Locale("hi");
            case "pt":
                return new Locale("pt");
            case "tr":
                return new Locale("tr");
            default:
                // Fallback to English if the language is not supported
                return Locale.US;
        }
    }

    /**
     * Handles one posted notification. Text comes from tickerText as "sender:message" when it
     * holds a ':', otherwise from the notification extras. Any exception ends handling through the
     * catch at the bottom, and nothing is spoken.
     */
    void handleNotification(Context context, StatusBarNotification sbn) {

        // The preferences, context and AudioManager stored here are the ones onInit, speakMessage
        // and the repeat runnables read later, so this call must precede any speech.
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        this.context = context;
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        this.audioManager = audioManager;
        if (audioManager != null) {

            // Captured on every matching call, even one that starts no speech, so a later posting
            // replaces the mode that completion will restore.
            originalRingerMode = audioManager.getRingerMode();
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            maxVolume = maxVolume - 1;
        }

        String sbNPackage = sbn.getPackageName();
        String smsPackage;
        String tickerText = "";

        // Telephony.Sms.getDefaultSmsPackage exists from KitKat; older releases fall back to
        // reading the secure setting through the static helper above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            smsPackage = getDefaultSmsPackage(context);
        }

        Log.i("checkMIUI", "onNotificationPosted: package name" + smsPackage);
        Log.i("iaminn", "onNotificationPosted: createeeeee 44444" + smsPackage);
        try {
            // Only notifications posted by the default SMS app go on; when no default app is found
            // smsPackage is null and the posting is ignored.
            if (smsPackage != null && sbNPackage.equals(smsPackage)) {
                Log.i("iaminn", "onNotificationPosted: createeeeee 555");

                Log.i("checkMIUI", "onNotificationPosted: yes default package" + smsPackage);
                String tickerSender = "";
                // The ticker route is taken only when tickerText holds a ':'. A null notification,
                // a null ticker or a ticker without ':' all go to the extras route instead.
                if (sbn.getNotification() != null && sbn.getNotification().tickerText != null && sbn.getNotification().tickerText.toString().contains(":")) {
                    tickerText = sbn.getNotification().tickerText.toString();
                    Log.i("checkMIUI", "onNotificationPosted: inside >> 000" + tickerText);
                    if (tickerText.length() > 0) {
                        Log.i("checkMIUI", "onNotificationPosted: inside  str2>>000");
                        // Splits at the first ':'. "Alice: hi" gives sender "Alice" and message "
                        // hi", keeping the leading space. A ticker with no ':' is read from the
                        // extras below instead.
                        tickerSender = tickerText.substring(0, tickerText.indexOf(":"));
                        tickerText = tickerText.substring(tickerText.indexOf(":") + 1);

                        // AppFlags is overwritten by every matching posting, including ones that
                        // arrive while an announcement is under way.
                        AppFlags.pendingSender = tickerSender;
                        AppFlags.pendingMessage = tickerText;


                        // Example: the first posting after a reset makes the count 1 and starts
                        // speech. A second posting before completion makes it 2, which speaks only
                        // on Xiaomi, and a third makes it 3 and only updates AppFlags. On this
                        // route repeatLimit does not reset the count.
                        announceCount++;

                        if (announceCount == 1) {
                            sender = AppFlags.pendingSender;
                            message = AppFlags.pendingMessage;
                            Log.i("repeatDone", "createHuawSms: 121212 ");

                            PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

                            // isInteractive exists from KITKAT_WATCH; older releases use
                            // isScreenOn. When the device is not interactive, HuaweiFinishActivity
                            // is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when
                            // starting an activity from outside an Activity context.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                if (powerManager.isInteractive()) {
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                } else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");

                                    Intent i = new Intent(context, HuaweiFinishActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);

                                }
                            } else {
                                if (powerManager.isScreenOn()) {
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                } else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");

                                    Intent i = new Intent(context, HuaweiFinishActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);

                                }
                            }
                            // The engine initialises asynchronously and then calls onInit on this
                            // service, which is where speaking begins; handleNotification returns
                            // without waiting.
                            tts = new TextToSpeech(context, this);
                            try {


                                Log.i("checkFlash", "onNotificationPosted: insideeee 000 ");
                                // Both branches test the same two flags and start the same blink,
                                // so AnnounceRepeatSms does not change the flash. It blinks only
                                // when isFlashEnabled and flashAlertSMS are both true.
                                if (prefs.getBoolean("AnnounceRepeatSms", false)) {

                                    if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                                        Log.i("checkFlash", "onNotificationPosted: insideeee 111111 ");
                                        // Three blinks at 300 ms means six toggles with five
                                        // pauses, about 1.5 s. It runs on its own thread so the
                                        // camera calls and sleeps stay off the caller's thread.
                                        Thread flashThread = new FlashBlinkThread(3, 300);
                                        flashThread.start();

                                    }
                                } else if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                                    Log.i("checkFlash", "onNotificationPosted: insideeee 222222 ");
                                    Thread flashThread = new FlashBlinkThread(3, 300);
                                    flashThread.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                            if (announceCount == 2) {
                                sender = AppFlags.pendingSender;
                                message = AppFlags.pendingMessage;
                                Log.i("repeatDone", "createHuawSms: 131313 ");

                                PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                    if (powerManager.isInteractive()) {
                                        Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                    } else {
                                        Log.i("DozeMode", "createHuawSms: sleeping");

                                        Intent i = new Intent(context, HuaweiFinishActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(i);

                                    }
                                } else {
                                    if (powerManager.isScreenOn()) {
                                        Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                    } else {
                                        Log.i("DozeMode", "createHuawSms: sleeping");

                                        Intent i = new Intent(context, HuaweiFinishActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(i);

                                    }
                                }
                                tts = new TextToSpeech(context, this);
                                try {
                                    Log.i("checkFlash", "onNotificationPosted: insideeee 000 ");
                                    if (prefs.getBoolean("AnnounceRepeatSms", false)) {

                                        if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                                            Log.i("checkFlash", "onNotificationPosted: insideeee 222222 ");
                                            Thread flashThread = new FlashBlinkThread(3, 300);
                                            flashThread.start();

                                        }
                                    } else if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                                        Log.i("checkFlash", "onNotificationPosted: insideeee 222222 ");
                                        Thread flashThread = new FlashBlinkThread(3, 300);
                                        flashThread.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Log.i("iaminn", "onNotificationPosted: eeeeeee 555");

                        Log.i("checkMIUI", "onNotificationPosted: inside >> 000 >>>>" + sender + "\n" + message);

                    } else {
                        Log.i("checkMIUI", "onNotificationPosted: inside >> 000 elseeee");
                        Log.i("checkMIUI", "onNotificationPosted: outsideeeeee  str2>>000");
                    }

                    Log.i("checkFlash", "onNotificationPosted: insideeee 0000011111 ");

                } else {
                    // Extras route: the title becomes the sender and the text the message. The
                    // text comes from the inbox-style lines when present, otherwise from the
                    // single text extra.
                    Log.i("checkMIUI", "onNotificationPosted: lengthttttt <<<<< 0000");
                    String title;
                    Bundle bundle;
                    // Notification.extras exists from KitKat; below it the bundle stays null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sbn.getNotification() != null) {
                        bundle = sbn.getNotification().extras;
                    } else {
                        bundle = null;
                    }
                    // Starts empty so that, with no bundle, the lines branch is skipped.
                    CharSequence[] charSequenceArray = new CharSequence[0];
                    if (bundle != null)
                        charSequenceArray = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

                    String finalMessage = null;
                    if (charSequenceArray != null && charSequenceArray.length > 0) {
                        // scans for the first " @ " line; the result is not used
                        for (CharSequence charSequence : charSequenceArray) {
                            if ((charSequence + "").contains(" @ ")) {
                                break;
                            }
                        }

                        // Each pass overwrites finalMessage, so the last line wins. Example: lines
                        // "Bob: hi" and "Bob: see you" give "see you", since indexOf(": ") is 3,
                        // substring(4) is " see you" and trim drops the space.
                        for (int i = 0; i < charSequenceArray.length; i++) {
                            Log.i("iaminn", "notiiiiiii  = " + i + "  charSequenceArray.length = " + charSequenceArray.length);
                            String line = charSequenceArray[i] + "";
                            try {
                                finalMessage = line.substring(line.indexOf(": ") + 1);
                            } catch (StringIndexOutOfBoundsException e) {
                                // keep the previous message
                            }
                            String separator = ": ";
                            // With no ": " in the line, indexOf gives -1 and substring(0) keeps
                            // the whole line. The space added here is removed again by trim, so
                            // "hello" stays "hello".
                            if (line.indexOf(separator) + 1 == 0) {
                                finalMessage = " " + finalMessage;
                            }
                            if (finalMessage != null) {
                                finalMessage = finalMessage.trim();
                            }

                            if (i == charSequenceArray.length - 1) {
                                i++;
                            }
                        }
                        // For line-based messages the sender comes from the title, not from the
                        // text before ": ".
                        title = bundle.getString(Notification.EXTRA_TITLE);
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                        if (bundle == null) {
                            title = null;
                            finalMessage = null;
                        } else {
                            title = bundle.getString(Notification.EXTRA_TITLE);
                            String text = " " + bundle.getCharSequence(Notification.EXTRA_TEXT).toString();
                            // photo / voice markers are checked without effect
                            if (!text.contains(": " + new String(Character.toChars(128247)))) {
                                text.contains(": " + new String(Character.toChars(127908)));
                            }
                            finalMessage = text.trim();
                        }
                    } else if (bundle == null || bundle.getCharSequence(Notification.EXTRA_TEXT) == null) {
                        title = null;
                        finalMessage = null;
                    } else {
                        Log.i("inside", "create: ");
                        title = bundle.getString(Notification.EXTRA_TITLE);
                        String text = " " + bundle.getCharSequence(Notification.EXTRA_TEXT).toString();
                        // photo / voice markers are checked without effect
                        if (!text.contains(": " + new String(Character.toChars(128247)))) {
                            text.contains(": " + new String(Character.toChars(127908)));
                        }
                        finalMessage = text.trim();
                    }


                    AppFlags.pendingSender = title;
                    AppFlags.pendingMessage = finalMessage;
                    // After a finished announcement repeatLimit is 0, so this zeroes the count and
                    // the increment below makes it 1. Every extras posting from then on starts a
                    // new engine, even one arriving during speech. Before the first completion
                    // repeatLimit is 5, and counting works as on the ticker route, minus the
                    // Xiaomi case.
                    if (repeatLimit == 0) {
                        Log.i("repeatDone", "createHuawSms: 151515 ");
                        announceCount = 0;
                    }
                    announceCount++;

                    if (announceCount == 1) {
                        sender = AppFlags.pendingSender;
                        message = AppFlags.pendingMessage;
                        Log.i("repeatDone", "createHuawSms: 141414 " + sender + "\n" + message);

                        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            if (powerManager.isInteractive()) {
                                Log.i("DozeMode", "createHuawSms: notttt sleeping");
                            } else {
                                Log.i("DozeMode", "createHuawSms: sleeping");

                                Intent i = new Intent(context, HuaweiFinishActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);

                            }
                        } else {
                            if (powerManager.isScreenOn()) {
                                Log.i("DozeMode", "createHuawSms: notttt sleeping");
                            } else {
                                Log.i("DozeMode", "createHuawSms: sleeping");

                                Intent i = new Intent(context, HuaweiFinishActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);

                            }
                        }
                        // On this route only the posting counted as 1 creates an engine.
                        tts = new TextToSpeech(context, this);
                    }
                    // This block sits outside the count check, so on this route the flash blinks
                    // for every matching posting, not only the one that starts speech.
                    try {
                        Log.i("checkFlash", "onNotificationPosted: insideeee 000 ");
                        if (prefs.getBoolean("AnnounceRepeatSms", false)) {

                            if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                                Log.i("checkFlash", "onNotificationPosted: insideeee 222222 ");
                                Thread flashThread = new FlashBlinkThread(3, 300);
                                flashThread.start();

                            }
                        } else if (prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false)) {
                            Log.i("checkFlash", "onNotificationPosted: insideeee 222222 ");
                            Thread flashThread = new FlashBlinkThread(3, 300);
                            flashThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first back-facing camera and runs its preview on an offscreen SurfaceTexture;
     * torch mode is then switched through the camera parameters. A failure to set the preview
     * texture is only logged, and the preview is started anyway.
     */
    private void startCameraPreview() {
        camera = Camera.open();
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /**
     * Stops and releases the camera and clears the field so the next blink opens it again; errors
     * are logged.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips between torch and off according to the static flashOn; with no open camera it does
     * nothing. Starting from off, an even number of toggles ends with the torch off.
     */
    private void toggleFlashLight() {
        System.err.println("#toggleFlashLight()");
        if (camera != null) {
            try {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                flashOn = !flashOn;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blinks the torch from a background thread; the field defaults are replaced by the
     * constructor arguments.
     */
    private class FlashBlinkThread extends Thread {

        int blinkCount = 5;
        int blinkDelay = 300; // milliseconds

        public FlashBlinkThread(int blinkCount, int blinkDelay) {
            this.blinkCount = blinkCount;
            this.blinkDelay = blinkDelay;
        }

        @Override
        public void run() {
            try {

                startCameraPreview();
                // Counts down from twice blinkCount, one toggle per pass: with 3 that is six
                // toggles, on and off three times.
                for (int i = blinkCount * 2; i > 0; i--) {
                    if (flashEnabled) {
                        toggleFlashLight();

                        // There is no pause after the last toggle, so the camera is released right
                        // after it; six toggles at 300 ms make five pauses, 1500 ms.
                        if (i != 1) {
                            Thread.sleep(blinkDelay);
                        }
                    }
                }
                releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speaks the sender passed in, which is AppFlags.pendingSender, and adds the message body when
     * "smscontent" is on. If smsSpeakEnabled is off, nothing is queued and no completion callback
     * follows, so the count is reset here. onDestroy still shuts the engine down.
     */
    public void speakMessage(String number) {
        if (!AppFlags.smsSpeakEnabled.get()) {
            announceCount = 0;
            return;
        }
        Log.i("instDone", "getContactName: 12871287" + number);
        // The current media volume is saved only when there is a sender; with a null sender
        // originalVolume keeps whatever it held, and onDestroy's restore depends on it.
        if (number != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
            this.audioManager = audioManager;
            if (audioManager != null) {
                originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Sets media volume to "mediaVolume" or, when that is unset, to maxVolume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", maxVolume), 0);
            }
        }
        // The two utterance IDs mark sender-only versus sender-plus-message speech;
        // onUtteranceCompleted ignores the ID and treats both alike.
        HashMap<String, String> ttsParams = new HashMap<>();
        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

        HashMap<String, String> ttsParamsDouble = new HashMap<>();
        ttsParamsDouble.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");

        if (number != null && number.length() > 0) {
            // With "smscontent" on, the body is added from AppFlags.pendingMessage as it is at
            // this moment, not from the message field captured when the posting was counted.
            if (prefs.getBoolean("smscontent", false)) {

                // A sender that passes isGlobalPhoneNumber is spread out: replace("", " ") inserts
                // a space before each character and at the end, so "+123" becomes " + 1 2 3 ".
                // Names are spoken unchanged.
                if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                    number = number.replace("", " ");
                    // QUEUE_FLUSH drops anything still queued on this engine before this sentence.
                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + number + " and message is " + AppFlags.pendingMessage, TextToSpeech.QUEUE_FLUSH, ttsParamsDouble);
                } else {
                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + number + " and message is " + AppFlags.pendingMessage, TextToSpeech.QUEUE_FLUSH, ttsParamsDouble);
                }
            } else {
                if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                    number = number.replace("", " ");
                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + number, TextToSpeech.QUEUE_FLUSH, ttsParams);
                } else {
                    tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + number, TextToSpeech.QUEUE_FLUSH, ttsParams);
                }
            }
        } else {
            Log.i("checkNumber", "getContactName: nulllllllllllllllllllllll");
            // An empty or null sender queues nothing, so no completion will come to reset the
            // count; it is zeroed here instead.
            announceCount = 0;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // The catch keeps super.onDestroy reachable even if stopping the engine or restoring audio
        // throws.
        try {
            Log.i("iaminn", "destroyeddddddd");
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            if (audioManager != null && originalVolume >= 0) {
                audioManager.setRingerMode(originalRingerMode);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = 0;
            try {
                // The default "us" applies when no locale is stored.
                if (prefs.getString("speakingLocale", "us") != null) {
                    String speakingLocale = prefs.getString("speakingLocale", "us");
                    if (speakingLocale != null) {
                        Locale selectedLocale = getLocaleForLanguage(speakingLocale);
                        result = tts.setLanguage(selectedLocale);
                    } else {
                        result = (tts.setLanguage(Locale.ENGLISH));
                    }
                } else {

                    result = (tts.setLanguage(Locale.ENGLISH));
                }

            } catch (Exception e) {
                result = (tts.setLanguage(Locale.ENGLISH));
                e.printStackTrace();
            }
            // Registered before speaking so the first utterance's completion reaches
            // onUtteranceCompleted.
            tts.setOnUtteranceCompletedListener(this);
            try {
                // Stored pitch and rate, 1.0 each when unset, which is the engine's normal value.
                float pitch = prefs.getFloat("pitch", 1.0f);
                tts.setPitch(pitch);
                float speed = prefs.getFloat("speed", 1.0f);
                tts.setSpeechRate(speed);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the language data is missing or unsupported, nothing is spoken, and the
            // completion cleanup never runs, so the count is reset here.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.i("checkFlash", "onNotificationPosted: insideeee outtttt ");
                announceCount = 0;
            } else if (prefs.getBoolean("sms", true) || prefs.getBoolean("smscontent", false)) {


                Log.i("checkFlash", "onNotificationPosted: insideeee trueeeeee ");
                // In the repeat case stopAfterSpeech is set before speakMessage, so the first
                // completion already takes the repeat branch; in the single case it is set right
                // after queuing.
                if (prefs.getBoolean("AnnounceRepeatSms", false)) {
                    stopAfterSpeech = false;
                    speakMessage(AppFlags.pendingSender);

                } else {
                    speakMessage(AppFlags.pendingSender);
                    stopAfterSpeech = true;
                }
            }
        } else if (status == TextToSpeech.ERROR) {
            Log.i("iaminn", "notiiiiiii  successss = " + AppFlags.pendingSender);
            announceCount = 0;

        }
    }

    @Override
    public void onUtteranceCompleted(String uttId) {
        Log.i("inUttorance", "onUtteranceCompleted: yessssssss");
        // Single-shot path: zero the count, set repeatLimit to 0, clear the captured text, shut
        // the engine down and put back ringer mode and media volume. The next posting that starts
        // speech builds a fresh engine.
        if (stopAfterSpeech) {
            announceCount = 0;
            repeatLimit = 0;
            Log.i("inUttorance", "onUtteranceCompleted: stopppp" + announceCount);

            try {
                sender = null;
                message = null;

                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                }
                if (audioManager != null) {
                    audioManager.setRingerMode(originalRingerMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {


            // Example with "SmsRepeatTimes" at 3: completions raise repeatCount to 1 and then 2,
            // each scheduling another pass. The third completion makes it 3, which is not below 3,
            // so cleanup runs, giving three utterances in all. With the default 1, the first
            // completion ends it.
            repeatCount++;
            Log.i("inUttorance", "onUtteranceCompleted: stopppp elseeeee");

            if (prefs.getInt("SmsRepeatTimes", 1) > repeatCount) {

                AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
                this.audioManager = audioManager;
                if (audioManager != null) {
                    // Volume is raised again before each repeat; originalVolume from the first
                    // speakMessage is kept for the final restore.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", maxVolume), 0);
                }
                Log.i("inUttorance", "onUtteranceCompleted: stopppp else inmsideee outttttt");


                // Posted to the main looper, so the repeat runs there whatever thread reported
                // completion.
                Handler handler = new Handler(Looper.getMainLooper());
                long delayMillis;
                Runnable runnable;
                // "AnnounceDelaySms" selects a 6000 ms gap before each repeat, otherwise 3000 ms;
                // the two runnables speak the same text.
                if (prefs.getBoolean("AnnounceDelaySms", false)) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {

                            // Repeats use the sender and message fields. With "smscontent" on,
                            // both must be non-empty, otherwise nothing is queued. Then no
                            // completion follows, and the final cleanup does not run for this
                            // announcement.
                            if (prefs.getBoolean("smscontent", false)) {

                                if (sender != null && sender.length() > 0) {
                                    if (message != null && message.length() > 0) {
                                        HashMap<String, String> ttsParams = new HashMap<>();
                                        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");
                                        if (PhoneNumberUtils.isGlobalPhoneNumber(sender)) {
                                            // Phone-number senders are spaced out per character
                                            // exactly as in speakMessage.
                                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender.replace("", " ") + " and message is " + message, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                        } else {
                                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender + " and message is " + message, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                        }
                                    }
                                }
                            } else {

                                if (sender != null && sender.length() > 0) {
                                    Log.i("numberCheck", "getContactName: while outtttt");
                                    HashMap<String, String> ttsParams = new HashMap<>();
                                    ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                                    if (PhoneNumberUtils.isGlobalPhoneNumber(sender)) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender.replace("", " "), TextToSpeech.QUEUE_FLUSH, ttsParams);
                                    } else {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                    }
                                }
                            }
                        }
                    };
                    delayMillis = 6000;
                } else {
                    Log.i("checkTimes", "onUtteranceCompleted: repeat handle" + repeatCount);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (prefs.getBoolean("smscontent", false)) {

                                if (sender != null && sender.length() > 0) {
                                    if (message != null && message.length() > 0) {
                                        HashMap<String, String> ttsParams = new HashMap<>();
                                        ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringIdDouble");
                                        if (PhoneNumberUtils.isGlobalPhoneNumber(sender)) {
                                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender.replace("", " ") + " and message is " + message, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                        } else {
                                            tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender + " and message is " + message, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                        }
                                    }
                                }
                            } else {

                                if (sender != null && sender.length() > 0) {
                                    Log.i("numberCheck", "getContactName: while outtttt");
                                    HashMap<String, String> ttsParams = new HashMap<>();
                                    ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                                    if (PhoneNumberUtils.isGlobalPhoneNumber(sender)) {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender.replace("", " "), TextToSpeech.QUEUE_FLUSH, ttsParams);
                                    } else {
                                        tts.speak(prefs.getString("prefixTextSms", "") + "You have a message from " + sender, TextToSpeech.QUEUE_FLUSH, ttsParams);
                                    }
                                }
                            }


                        }
                    };
                    delayMillis = 3000;
                }

                handler.postDelayed(runnable, delayMillis);
            } else {
                Log.i("inUttorance", "onUtteranceCompleted: stopppp else inmsideee");

                // Last repeat done: switch back to single-shot mode, zero both counters and set
                // repeatLimit to 0, then clear the text, shut down the engine and restore ringer
                // mode and volume as in the single-shot path.
                stopAfterSpeech = true;
                repeatCount = 0;
                announceCount = 0;
                repeatLimit = 0;
                try {
                    sender = null;
                    message = null;

                    if (tts != null) {
                        tts.stop();
                        tts.shutdown();
                    }
                    if (audioManager != null) {
                        audioManager.setRingerMode(originalRingerMode);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

    }
}
