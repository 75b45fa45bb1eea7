/*
 * Speaks WhatsApp notification tickers aloud with text-to-speech. It raises the music volume for
 * the announcement and restores the ringer mode and volume afterwards. handleNotification is the
 * entry point: it keeps only com.whatsapp notifications and counts tickers in pendingCount, so
 * only the first one is spoken. On that first ticker it saves pendingText and savedVolume, sets
 * the music volume and creates legacyTts. Up to P, onInit picks the language from speakingLocale,
 * checks the ringer preferences and calls speak. From Q, handleNotification also builds tts, whose
 * init posts speakTask after 500 ms to do the same checks. The completion callbacks
 * (onUtteranceCompleted up to P, onDone from Q) reset the count and restore the audio.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.miritra.callerid.name.sms.announcer.free.AppFlags;

import java.util.HashMap;
import java.util.Locale;

public class WhatsAppAnnounceService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Ticker of the notification that started the current announcement. It is set when
     * pendingCount reaches 1 and cleared by onUtteranceCompleted up to P. speak reads it when it
     * runs, not when it is posted.
     */
    public String pendingText;
    /**
     * Counts tickers since the last reset, and only the value 1 starts an announcement. Later
     * tickers that arrive before completion raise the count but are neither saved nor spoken.
     */
    public int pendingCount = 0;
    /**
     * Engine created for each first ticker. It speaks up to P and is shut down in its own onInit
     * from Q.
     */
    private TextToSpeech legacyTts;
    /**
     * Engine built on every handleNotification call from Q. It always speaks in Locale.US.
     */
    private TextToSpeech tts;
    private SharedPreferences prefs;
    /**
     * Used to capture and later restore the ringer mode and music volume.
     */
    AudioManager audioManager;
    Runnable speakTask;
    Handler handler;
    /**
     * Read by speakTask for the live ringer mode at the moment it runs.
     */
    AudioManager ringerAudioManager;
    /**
     * Captured on every handleNotification call and written back after speaking. The up-to-P path
     * in onInit also gates on it.
     */
    int ringerModeAtStart;
    /**
     * One below the stream maximum, e.g. a maximum of 15 gives 14. It is the default when the
     * mediaVolume preference is unset.
     */
    public int maxVolume;
    /**
     * Music volume read just before it is raised for the first ticker, so a restore returns the
     * stream to that level.
     */
    public int savedVolume;
    /**
     * Gates the full reset in onDone and onUtteranceCompleted. It is set to true after each speech
     * decision.
     */
    boolean canRestore = true;


    /**
     * Maps the speakingLocale preference codes to locales. Any code not listed falls back to
     * Locale.US.
     */
    private Locale localeFor(String cc) {
        switch (cc) {
            case "us":
                return Locale.US;
            case "hi":
                return new Locale("hi");
            case "pt":
                return new Locale("pt");
            case "ru":
                return new Locale("ru");
            case "de":
                return Locale.GERMANY;
            case "fr":
                return Locale.FRANCE;
            case "it":
                return Locale.ITALY;
            case "ja":
                return Locale.JAPAN;
            case "zh":
                return Locale.CHINA;
            case "tr":
                return new Locale("tr");
        }
        return Locale.US;
    }

    /**
     * Runs speakTask after 500 ms on handler. handler is recreated on each handleNotification call
     * with the calling thread's looper.
     */
    private void postSpeakTask() {
        handler.postDelayed(speakTask, 500);
    }


    /**
     * Speaks nothing while AppFlags.whatsAppSpeakEnabled is false. The ticker is first sorted into message,
     * missed call or other. The result picks both the wording and the preference that gates it.
     * Where nothing is spoken, onUtteranceCompleted (which acts up to P) is called at once, as no
     * completion follows.
     */
    private void speak(String pendingText) {
        if (!AppFlags.whatsAppSpeakEnabled.get()) {
            onUtteranceCompleted(null);
            return;
        }
        Log.d("WhatsappTesting", "inside Speak");
        // Two utterance ids are set up: params for sender-name messages, dparams for calls and
        // content. onUtteranceCompleted ignores the id.
        String ID = "stringId";
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ID);

        String doubleId = "stringIdDouble";
        HashMap<String, String> dparams = new HashMap<>();
        dparams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, doubleId);

        boolean calls = false;
        boolean isSms = true;
        // Example: "Message from John Doe" has no "call", so it becomes "johndoe" and stays a
        // message. "Missed call from +1 555" becomes "+1555" with calls set. Other text that
        // contains "call", and null or empty text, leaves both calls and isSms false.
        if (pendingText != null && pendingText.length() > 0 && !pendingText.contains("call")) {
            pendingText = pendingText.toLowerCase().replace("message from", "").replace(" ", "");
            isSms = true;
        } else if (pendingText != null && pendingText.length() > 0 && pendingText.toLowerCase().contains("missed")) {
            calls = true;
            pendingText = pendingText.toLowerCase().replace("missed call from", "").replace(" ", "");
            isSms = false;
        }else {
            Log.i("checkNum", "speakWhatsApp:founddddd " + pendingText);
            isSms = false;
        }
        // A number-shaped result is spelled out. replace("", " ") puts a space around every
        // character, so "+1555" becomes " + 1 5 5 5 " and the engine reads it digit by digit.
        if (PhoneNumberUtils.isGlobalPhoneNumber(pendingText)) {

            Log.i("WhatsappTesting", "speakWhatsApp: inside" + pendingText);

            // Missed calls are gated by whatsAppMessageContent, and messages by
            // whatsAppSenderName.
            if (calls) {
                if (prefs.getBoolean("whatsAppMessageContent", false)) {
                    // Below Q, legacyTts speaks with a params map so that completion reaches
                    // onUtteranceCompleted. From Q, tts uses the Bundle overload, and its onDone
                    // does the cleanup.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        legacyTts.speak("You have a new whatsApp missed call from" + pendingText.replace("", " "), TextToSpeech.QUEUE_FLUSH, dparams);
                    } else {

                        tts.speak("You have a new whatsApp missed call from" + pendingText.replace("", " "), TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                } else {
                    onUtteranceCompleted(null);
                }
            } else {
                if (prefs.getBoolean("whatsAppSenderName", false) && pendingText != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        legacyTts.speak("You have a new whatsApp Message from" + pendingText.replace("", " "), TextToSpeech.QUEUE_FLUSH, params);
                    } else {

                        tts.speak("You have a new whatsApp Message from" + pendingText.replace("", " "), TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                } else {
                    onUtteranceCompleted(null);
                }
            }


        } else {
            // Without a number, the space-stripped name is read as one word, e.g. "johndoe".
            if (isSms) {
                if (prefs.getBoolean("whatsAppSenderName", false)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        legacyTts.speak("You have a new whatsApp message from " + pendingText, TextToSpeech.QUEUE_FLUSH, params);
                    } else {

                        tts.speak("You have a new whatsApp message from " + pendingText, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                } else {
                    onUtteranceCompleted(null);
                }
            } else {
                // Calls that are not numbers get the missed-call wording. Any other ticker is read
                // as it stands after "You have a new whatsApp ".
                if (prefs.getBoolean("whatsAppMessageContent", false)) {
                    if (calls) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            legacyTts.speak("You have a new whatsApp missed call from " + pendingText, TextToSpeech.QUEUE_FLUSH, dparams);
                        } else {

                            tts.speak("You have a new whatsApp missed call from " + pendingText, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            legacyTts.speak("You have a new whatsApp " + pendingText, TextToSpeech.QUEUE_FLUSH, dparams);
                        } else {

                            tts.speak("You have a new whatsApp " + pendingText, TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                        }
                    }
                } else {
                    onUtteranceCompleted(null);
                }
            }
        }
    }

    /**
     * Runs for each posted notification. The handler, the prefs and, from Q, tts with its listener
     * and speakTask are rebuilt before the package check. So notifications from other packages
     * also replace them and reset ringerModeAtStart.
     */
    void handleNotification(Context context, StatusBarNotification sbn) {
        Log.d("WhatsappTesting", "inside create");
        handler = new Handler();
        ringerAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // From Q the language is fixed to Locale.US. speakTask is posted only when that
            // language is available. The previous engine is shut down before it is replaced.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);

                        try {
                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.d("WhatsappTesting", "This Language is not supported");
                            } else {
                                postSpeakTask();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("WhatsappTesting", "Error : " + e.getMessage());
                        }
                    } else {
                        Log.d("WhatsappTesting", "Initilization Failed!");
                    }

                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    Log.d("TextToSpeechTesting", "On Start");
                }

                @Override
                public void onDone(String s) {


                    // After each utterance the engine is stopped and shut down, so every
                    // notification needs a new engine. The count is cleared and the ringer mode
                    // and music volume are restored, as up to P.
                    if (canRestore && tts != null) {

                        // Removing speakTask drops any run still queued on the current handler.
                        if (handler != null)
                            handler.removeCallbacks(speakTask);
                        tts.stop();
                        tts.shutdown();
                        pendingCount = 0;
                        if (audioManager != null) {
                            audioManager.setRingerMode(ringerModeAtStart);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                        }
                    }


                }

                @Override
                public void onError(String s) {
                    Log.d("TextToSpeechTesting", "On Error");
                }
            });
            // Checks the live ringer mode rather than ringerModeAtStart. Silent and vibrate each
            // need their own opt-in preference, and normal speaks when either WhatsApp flag is on.
            // Any early return skips both speak and the canRestore update.
            speakTask = new Runnable() {
                @Override
                public void run() {

                    if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {

                        switch (ringerAudioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                if (!prefs.getBoolean("AnnouncewhileSilentModeWhats", false)) {
                                    return;
                                }
                                if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                    speak(pendingText);
                                }
                                break;

                            case AudioManager.RINGER_MODE_VIBRATE:

                                if (!prefs.getBoolean("AnnouncewhileVibrateModeWhats", false)) {
                                    return;
                                }
                                if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                    speak(pendingText);
                                }

                                break;

                            case AudioManager.RINGER_MODE_NORMAL:
                                if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                    speak(pendingText);
                                }
                                break;

                            default:
                                return;
                        }
                        canRestore = true;
                    }

                }
            };

        }

        Log.i("numberCheck", "createHuawSms:  huaweiiiiiiiiii dfdfdfdfdfdf ");

        // These values are read before the package is checked, so every call refreshes them.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringerModeAtStart = audioManager.getRingerMode();
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
        String packageName = sbn.getPackageName();
        try {

            // Only the com.whatsapp package, compared without regard to case, goes further. Other
            // packages leave pendingCount unchanged.
            if (packageName.equalsIgnoreCase("com.whatsapp")) {
                Log.i("iaminn", "onNotificationPosted: createeeeee 1111 555");
                // A missing or empty ticker resets the count, and so does a ticker that is just
                // "whatsapp".
                if (sbn.getNotification() != null && sbn.getNotification().tickerText != null && sbn.getNotification().tickerText.toString().length() > 0) {
                    String ticker = sbn.getNotification().tickerText.toString();
                    Log.i("iaminn", "onNotificationPosted: createeeeee 1111 555  firsttttt" + ticker);
                    if (ticker.length() > 0 && !ticker.equalsIgnoreCase("whatsapp")) {
                        Log.i("iaminn", "onNotificationPosted: createeeeee insideee 222222" + pendingCount);
                        prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
                        // A ticker whose preference is off resets the count to 0 before the
                        // increment. Example: with whatsAppSenderName off, a "Message" ticker sets
                        // the count to 0 and then to 1. That starts a new cycle in which speak
                        // skips it and calls the cleanup.
                        if (ticker.contains("Message")) {
                            if (!prefs.getBoolean("whatsAppSenderName", false)) {
                                pendingCount = 0;
                            }
                        }
                        if (ticker.contains("call")) {
                            if (!prefs.getBoolean("whatsAppMessageContent", false)) {
                                pendingCount = 0;
                            }
                        }

                        pendingCount++;
                        // Example: a second message before completion makes the count 2. It is not
                        // saved or spoken, and the text from the first ticker stays.
                        if (pendingCount == 1) {
                            pendingText = ticker;
                            Log.i("iaminn", "onNotificationPosted:  Insideeeeeeeee ");
                            // The level is read before it is raised, so the restore undoes only
                            // this announcement's change.
                            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (audioManager != null) {
                                Log.i("mttsDone", "onStart:doneeeee innn");
                                // The music volume becomes the mediaVolume preference, or
                                // maxVolume when that is unset.
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", maxVolume), 0);
                            }
                            // Created on every version, but its onInit acts only up to P and shuts
                            // it down from Q.
                            legacyTts = new TextToSpeech(context, this);
                        }
                    } else {
                        pendingCount = 0;
                    }
                } else {
                    pendingCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Every step shares one try, so an exception in an engine shutdown skips the audio
        // restore.
        try {
            if (legacyTts != null) {
                legacyTts.stop();
                legacyTts.shutdown();
            }
            if (tts != null) {
                if (handler != null)
                    handler.removeCallbacks(speakTask);
                tts.stop();
                tts.shutdown();
            }
            // savedVolume is captured only with pendingText, so nothing is restored without it.
            if (audioManager != null && pendingText != null) {
                audioManager.setRingerMode(ringerModeAtStart);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {


        // From Q on this callback only shuts legacyTts down; speech is driven by tts and speakTask.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (status == TextToSpeech.SUCCESS) {
                int result = -10;
                Log.i("iaminn", "notiiiiiii  successss = succccccc " + pendingText);

                try {
                    // The locale comes from speakingLocale, with "us" as the default. An exception
                    // while setting it falls back to Locale.ENGLISH.
                    if (prefs.getString("speakingLocale", "us") != null) {
                        String retrievedString = prefs.getString("speakingLocale", "us");
                        if (retrievedString != null) {
                            result = legacyTts.setLanguage(localeFor(retrievedString));
                        } else {
                            result = legacyTts.setLanguage(Locale.ENGLISH);
                        }

                    } else {
                        result = legacyTts.setLanguage(Locale.ENGLISH);
                    }
                } catch (Exception e) {
                    result = legacyTts.setLanguage(Locale.ENGLISH);
                    e.printStackTrace();
                }
                // This makes legacyTts call onUtteranceCompleted after each utterance spoken with
                // a params map.
                legacyTts.setOnUtteranceCompletedListener(this);
                // With missing or unsupported language data nothing is spoken, so the completion
                // cleanup runs at once.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    onUtteranceCompleted(null);
                } else {

                    // When both WhatsApp flags are off, this branch neither speaks nor calls
                    // onUtteranceCompleted.
                    if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {

                        // Gating here uses the mode captured in handleNotification, not the live
                        // mode that speakTask reads from Q. Silent or vibrate without its opt-in
                        // runs the cleanup at once.
                        if (ringerModeAtStart == AudioManager.RINGER_MODE_SILENT) {
                            if (!prefs.getBoolean("AnnouncewhileSilentModeWhats", false)) {
                                onUtteranceCompleted(null);
                                return;
                            }
                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                speak(pendingText);
                            }
                        } else if (ringerModeAtStart == AudioManager.RINGER_MODE_VIBRATE) {
                            if (!prefs.getBoolean("AnnouncewhileVibrateModeWhats", false)) {
                                onUtteranceCompleted(null);
                                return;
                            }
                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                speak(pendingText);
                            }

                        } else {
                            if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false)) {
                                speak(pendingText);
                            }
                        }
                        canRestore = true;

                    }


                }


            } else if (status == TextToSpeech.ERROR) {
                Log.i("iaminn", "notiiiiiii  successss = errrorrrrrrrrr " + AppFlags.pendingSender);
                onUtteranceCompleted(null);
            }

        } else {
            legacyTts.shutdown();
        }


    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Log.i("inUttorance", "onUtteranceCompleted: yessssssss");
            if (canRestore) {
                pendingCount = 0;
                pendingText = null;

                try {
                    if (legacyTts != null) {
                        legacyTts.stop();
                        legacyTts.shutdown();
                    }
                    if (audioManager != null) {
                        audioManager.setRingerMode(ringerModeAtStart);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (audioManager != null) {
                    audioManager.setRingerMode(ringerModeAtStart);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                }
            }
        }
    }
}
