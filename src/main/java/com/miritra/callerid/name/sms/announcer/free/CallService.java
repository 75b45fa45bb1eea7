/*
 * Foreground service that speaks the incoming caller's contact name or number through
 * text-to-speech and can blink the camera flash. onCreate posts the notification and then runs
 * initAnnouncer, which reads audio state and preferences, starts the TTS engine (its init callback
 * may speak at once) and registers a screen-off receiver. An intent whose action contains
 * "mainServ" runs startAnnouncing, which schedules the repeat runnable and the optional flash
 * thread; "stopServ" stops the service. Below Android P, each finished utterance restores the
 * saved volume and reposts the repeat runnable, so the caller is announced again every delayMillis
 * while the AnnounceRepeat preference stays on.
 */
package com.miritra.callerid.name.sms.announcer.free;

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
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class CallService extends Service implements TextToSpeech.OnUtteranceCompletedListener {

  /**
   * Public and static so it can be set from outside; when false, announceCaller calls shutDown
   * instead of speaking.
   */
  public static boolean isAnnouncing = true;
  /**
   * Torch state is static and shared between startTorch, toggleFlash, stopTorch and the
   * FlashBlinker thread; torchOn flips on every toggleFlash.
   */
  private static boolean torchOn;
  private static Camera flashCamera;
  private static Camera.Parameters cameraParams;
  private static PowerManager.WakeLock wakeLock;
  /**
   * Pause between the end of one utterance and the next repeat; initAnnouncer sets it to 6500 when
   * AnnounceDelay is on and to 3500 otherwise.
   */
  int delayMillis = 3500;
  Runnable announceRunnable;
  /**
   * savedVolume is the music-stream level read at creation, before any speech, and is restored
   * after each utterance and in onDestroy; maxVolume is the speaking level used when no
   * mediaVolume preference exists.
   */
  int savedVolume, ringerMode, maxVolume;
  private TextToSpeech speech;
  Handler repeatHandler;
  Handler handler;
  Notification notification;
  NotificationCompat.Builder notificationBuilder;
  NotificationManager notificationManager;
  /**
   * Volatile because the FlashBlinker thread reads it while onDestroy clears it on another thread.
   */
  volatile boolean running = true;
  // flag so that doesn't do it again
  boolean firstStart = true;
  private SharedPreferences prefs;
  private TextToSpeech tts;
  /**
   * Set when the ringer is silent or vibrate at creation; onDestroy clears it.
   */
  private boolean quietMode = false;
  /**
   * Re-announces the caller whose number the receiver holds. startAnnouncing posts the first run
   * 10 ms after start and onDone posts later ones. With AnnounceRepeat off it announces once more
   * and clears repeatEnabled, so every later run does nothing. A null number returns without
   * speaking, so no onDone follows and the chain ends.
   */
  private final Runnable repeatRunnable =
      new Runnable() {
        @Override
        public void run() {

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          } else {
            if (repeatEnabled) {
              Log.i("inRepeat", "run: YESSSSSSS" + JzzIncomingCallReceiver.callerNumber);
              String number;
              if (prefs.getBoolean("AnnounceRepeat", true)) {
                repeatEnabled = true;
                number = JzzIncomingCallReceiver.callerNumber;
                if (number == null) {
                  return;
                }
              } else {
                repeatEnabled = false;
                number = JzzIncomingCallReceiver.callerNumber;
                if (number == null) {
                  return;
                }
              }
              announceCaller(number);
            }
          }
        }
      };
  AudioManager audioManager;
  BroadcastReceiver screenOffReceiver;
  /**
   * Starts true and, once cleared by repeatRunnable, stays false for this service instance.
   */
  private boolean repeatEnabled = true;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    startForegroundNotification();
    initAnnouncer();
  }

  /**
   * From Android O on, creates the high-importance "CHANNEL_ID" channel, builds an ongoing
   * notification with a custom layout whose tap opens ActivityHome_jzz, and promotes the service
   * with id 414. Below O no startForeground call is made.
   */
  private void startForegroundNotification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      RemoteViews remoteViews =
          new RemoteViews(getPackageName(), R.layout.call_servicenoti_layout);
      notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
      notificationManager =
          (NotificationManager)
              getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationChannel notificationChannel =
          new NotificationChannel("CHANNEL_ID", "Notification", NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(notificationChannel);

      notificationBuilder.setOngoing(true);
      notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
      notificationBuilder.setContentTitle("Announcer running");
      notificationBuilder.setAutoCancel(false);
      notificationBuilder.setContentIntent(
          PendingIntent.getActivity(
              this, 0, new Intent(CallService.this, ActivityHome_jzz.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE));
      notificationBuilder.setOnlyAlertOnce(true);
      notificationBuilder.setCustomContentView(remoteViews);
      notificationBuilder.build();

      notification = notificationBuilder.build();
      startForeground(414, notification);
    }
  }

  /**
   * The start action is matched by substring and the stop action exactly; a null intent or action
   * does nothing. START_NOT_STICKY keeps the system from recreating the service after it is
   * killed.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    try {
      if (intent != null && intent.getAction() != null) {
        if (intent.getAction().contains("mainServ")) {
          startAnnouncing();
        } else {
          if (intent.getAction().equals("stopServ")) {
            shutDown();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return START_NOT_STICKY;
  }

  /**
   * Maps the stored language tag to a Locale; any other tag falls back to US, for example "de"
   * gives GERMANY and "default" gives US.
   */
  private Locale toLocale(String tag) {
    switch (tag) {
      case "zh":
        return Locale.CHINA;
      case "fr":
        return Locale.FRANCE;
      case "de":
        return Locale.GERMANY;
      case "hi":
        return new Locale("hi");
      case "it":
        return Locale.ITALY;
      case "ja":
        return Locale.JAPAN;
      case "ru":
        return new Locale("ru");
      case "us":
        return Locale.US;
      case "pt":
        return new Locale("pt");
      case "tr":
        return new Locale("tr");
    }
    return Locale.US;
  }

  /**
   * prefs and audioManager are assigned first because the TTS init callback and progress listener
   * created below read them.
   */
  private void initAnnouncer() {

    handler = new Handler();

    try {
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
      if (audioManager != null) {
        ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT
            || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
          quietMode = true;
        }
        // Example: a stream maximum of 15 gives 7.5, truncated to 7, so maxVolume is 9.
        double halfMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2.0;
        maxVolume = 2 + Double.valueOf(halfMaxVolume).intValue();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Log.d("CallServiceTesting", "initialAnnounce");
    // start initializing the Text to speech engine
    try {
      // The constructor returns at once; onInit is called later, when the engine is ready, so the
      // setup below runs after initAnnouncer has returned.
      tts =
          new TextToSpeech(
              this,
              new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {

                  int result = 0;
                  if (status == TextToSpeech.SUCCESS) {
                    try {
                      if (prefs.getString("speakingLocale", "default") != null) {
                        // With no saved speakingLocale the tag "default" reaches toLocale, which
                        // returns US.
                        String lang = prefs.getString("speakingLocale", "default");
                        if (lang != null) {
                          result = tts.setLanguage(toLocale(lang));
                        } else {
                          result = tts.setLanguage(Locale.ENGLISH);
                        }
                      } else {
                        result = tts.setLanguage(Locale.ENGLISH);
                      }
                    } catch (Exception e) {
                      // If setting the chosen language throws, English is used instead.
                      result = tts.setLanguage(Locale.ENGLISH);
                      e.printStackTrace();
                    }

                    try {
                      // Pitch and speed default to 1.0, the engine's normal values.
                      tts.setPitch(prefs.getFloat("pitch", 1.0f));
                      tts.setSpeechRate(prefs.getFloat("speed", 1.0f));
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                    // An announcement is made only when setLanguage did not report missing data or
                    // an unsupported language.
                    if (result != TextToSpeech.LANG_MISSING_DATA
                        && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                      Log.i("SendBroadcast2Normal", "Sent2 yessssNOtttt" + JzzIncomingCallReceiver.callerNumber);
                      // Whether the first announcement happens depends on the ringer mode at init
                      // time: silent needs AnnouncewhileSilentMode, vibrate needs
                      // AnnouncewhileVibrateMode, and normal always announces, each only below
                      // Android P.
                      if (prefs.getBoolean("call", false)) {
                        final int ringerMode = audioManager.getRingerMode();
                        switch (ringerMode) {
                          case AudioManager.RINGER_MODE_SILENT:
                            if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                              final int streamMax =
                                  audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                              // Raises music to one step below its maximum, for example 14 when
                              // the maximum is 15.
                              audioManager.setStreamVolume(
                                  AudioManager.STREAM_MUSIC, streamMax - 1, 0);
                              if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                } else {
                                  announceCaller(JzzIncomingCallReceiver.callerNumber);
                                }
                                Log.d("Send Broadcast2 silent", "Sent2");
                              }
                            }
                            break;

                          case AudioManager.RINGER_MODE_VIBRATE:
                            if (!prefs.getBoolean("AnnouncewhileVibrateMode", false)) {

                            } else {
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                              } else {
                                announceCaller(JzzIncomingCallReceiver.callerNumber);
                              }
                            }
                            break;

                          case AudioManager.RINGER_MODE_NORMAL:
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                              announceCaller(JzzIncomingCallReceiver.callerNumber);
                            }
                            break;
                        }
                      }

                    } else {
                      // Language data is missing or the language is not
                      // supported.
                    }
                  } else {
                    // Initialization failed.

                  }
                }
              });
      // onStart raises the music stream for speech and onDone lowers it again, so the volume
      // change lasts only while an utterance plays. These callbacks only fire because every speak
      // call passes an utterance id.
      tts.setOnUtteranceProgressListener(
          new UtteranceProgressListener() {

            @Override
            public void onDone(String utteranceId) {

              if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                if (!quietMode) {
                  Log.i("inBrackets", "onStart: yesss donee ");
                }
              }
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

              } else {
                // This post is what makes announcements repeat. repeatHandler is created in
                // startAnnouncing from onStartCommand, so repeatRunnable runs on the main thread.
                repeatHandler.postDelayed(repeatRunnable, delayMillis);
              }
            }

            @Override
            public void onError(String utteranceId) {}

            @Override
            public void onStart(String utteranceId) {
              if (audioManager != null) {
                // Uses the mediaVolume preference, or maxVolume when it is unset.
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", maxVolume), 0);
                if (!quietMode) {
                  Log.i("inBrackets", "onStart: yesss start ");
                }
              }
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Turning the screen off stops any speech in progress and stops the whole service.
      screenOffReceiver = new ScreenOffReceiver();
      IntentFilter screenOffFilter = new IntentFilter();
      screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
      registerReceiver(screenOffReceiver, screenOffFilter);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Example: with AnnounceDelay on, the next repeat starts 6.5 s after an utterance ends;
    // otherwise 3.5 s.
    delayMillis = (prefs.getBoolean("AnnounceDelay", false) ? 6500 : 3500);
    // Prepare announce runnable
    announceRunnable =
        new Runnable() {
          @Override
          public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              try {
                speech.speak(
                    "Adam Reyes" + " is calling you", TextToSpeech.QUEUE_FLUSH, null, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        };
  }

  /**
   * The wake lock is static and created only the first time. Camera.open() opens the first
   * back-facing camera and throws if the camera is busy, which ends the FlashBlinker run through
   * its catch.
   */
  private void startTorch() {
    if (wakeLock == null) {
      // Initialize the PowerManager service
      PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
      // Set up the wake lock
      if (powerManager != null)
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:NotifFlashlight");
    }
    flashCamera = Camera.open();
    try {
      flashCamera.setPreviewTexture(new SurfaceTexture(0));
    } catch (IOException e) {
      e.printStackTrace();
    }
    flashCamera.startPreview();
  }

  /**
   * Clearing flashCamera turns later toggleFlash calls into no-ops and lets the next startTorch
   * open the camera again.
   */
  private void stopTorch() {
    try {
      if (flashCamera != null) {
        flashCamera.stopPreview();
        flashCamera.release();
        flashCamera = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void shutDown() {
    stopSelf();
  }

  /**
   * Reads the current parameters, switches between torch and off according to torchOn, then writes
   * them back.
   */
  private void toggleFlash() {
    if (flashCamera != null) {
      cameraParams = flashCamera.getParameters();
      cameraParams.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
      flashCamera.setParameters(cameraParams);
      torchOn = !torchOn;
    }
  }

  /**
   * The "call" preference defaults to true here. Posting repeatRunnable after 10 ms gives the
   * first announcement, and the flash thread starts only when both isFlashEnabled and
   * flashAlertCaller are on.
   */
  public void startAnnouncing() {
    try {
      if (firstStart) {
        firstStart = false;
        Log.d("CallServiceTesting", "Yes");
        if (prefs.getBoolean("call", true)) {
          try {
            repeatHandler = new Handler();
            repeatHandler.postDelayed(repeatRunnable, 10);
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            if (prefs.getBoolean("isFlashEnabled", false))
              if (prefs.getBoolean("flashAlertCaller", false)) {
                FlashBlinker blinker = new FlashBlinker();
                blinker.start();
              }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Looks the number up through PhoneLookup's filter URI and speaks once for each matching row.
   * QUEUE_FLUSH means each speak replaces the one before it, so the last row's text is the one
   * heard. If no name was found, the number is spoken after the loop. The "MessageId" utterance id
   * lets the progress listener's onStart and onDone fire.
   */
  public void announceCaller(String thePhone) {
    Log.d("CallServiceTesting", "getContactName: unknownnnn " + thePhone);

    // Null becomes "N.A" so that the lookup and the length check below do not fail; it is then
    // spoken as an unknown number.
    if (thePhone == null) {
      thePhone = "N.A";
    }

    String contactName = null;

    try {
      Uri uri =
          Uri.withAppendedPath(
              ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(thePhone));
      Cursor cursor =
          getContentResolver()
              .query(
                  uri,
                  new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME},
                  null,
                  null,
                  null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Each row overwrites contactName. An empty name takes the unknown-number branch, and
          // because "" is not null the block after the loop does not speak a second time.
          contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

          // With isAnnouncing false, the service stops instead of speaking.
          if (!isAnnouncing) {
            // Stop the service when announcement is disabled.
            shutDown();

          } else {
            if (contactName != null && contactName.length() > 0) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              } else if (JzzIncomingCallReceiver.shouldAnnounce) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                // Example: with prefixText "Hello " and the name Sam, the engine says "Hello Sam
                // is calling you."
                tts.speak(
                    prefs.getString("prefixText", "")
                        + contactName
                        + " is calling you.",
                    TextToSpeech.QUEUE_FLUSH,
                    params);
              }
            } else {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              } else if (JzzIncomingCallReceiver.shouldAnnounce) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(
                    prefs.getString("prefixText", "")
                        + "An Unknown Number "
                        + thePhone
                        + " is calling you.",
                    TextToSpeech.QUEUE_FLUSH,
                    params);
              }
            }
          }
        }
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    } else {

      // contactName is still null when no row matched, when the name column was null, or when the
      // lookup threw first. In each case the number is spoken if the caller is to be announced.
      if (thePhone.length() > 0 && contactName == null && JzzIncomingCallReceiver.shouldAnnounce) {
        if (!isAnnouncing) {
          // Stop the service when announcement is disabled.
          shutDown();
        } else {
          HashMap<String, String> params = new HashMap<String, String>();
          params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
          tts.speak(
              prefs.getString("prefixText", "")
                  + "An Unknown Number "
                  + thePhone
                  + " is calling you.",
              TextToSpeech.QUEUE_FLUSH,
              params);
        }
      }
    }
  }

  /**
   * Restores the music volume, stops the flash thread through running, releases the camera,
   * removes the pending repeat so the announcement loop ends, unregisters the screen-off receiver
   * and shuts down the engine. Because errors are caught inside, a failed unregister still lets
   * the TTS shutdown run.
   */
  @Override
  public void onDestroy() {

    try {

      Log.i("inRepeat", "run: destroyyyyy");
      if (audioManager != null) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
      }
      quietMode = false;
      Log.i("servDestroy", "onDestroy: destroyed ");
      // Unset the running flag for FlashBlinker
      running = false;
      try {
        if (flashCamera != null) {
          flashCamera.release();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (repeatHandler != null && repeatRunnable != null) {
          repeatHandler.removeCallbacks(repeatRunnable);
        }
        unregisterReceiver(screenOffReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Close down the TTS engine
      if (tts != null) {
        tts.stop();
        tts.shutdown();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (handler != null) {
      handler.removeCallbacks(announceRunnable);
    }

    if (speech != null) {
      speech.stop();
      speech.shutdown();
    }
    super.onDestroy();
  }

  /**
   * Intentionally empty; utterance progress is handled by the listener set in initAnnouncer.
   */
  @Override
  public void onUtteranceCompleted(String utteranceId) {}

  /**
   * Registered in initAnnouncer and unregistered in onDestroy.
   */
  private class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        if (tts != null) {
          if (tts.isSpeaking()) {
            try {
              tts.stop();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        shutDown();
      }
    }
  }

  /**
   * Opens the torch, toggles it twice per blink and closes the camera. The default 20 blinks give
   * 40 toggles 300 ms apart, about 11.7 s, and an even number of toggles leaves the torch in its
   * starting state. running is checked before each toggle, so onDestroy stops the blinking within
   * one delay.
   */
  private class FlashBlinker extends Thread {
    int blinkDelay = 300;
    int blinkCount = 20;

    public FlashBlinker() {}

    @Override
    public void run() {
      try {
        startTorch();

        int count = blinkCount * 2;
        while (count > 0) {
          if (!running) {
            break;
          }
          toggleFlash();
          // Skips the pause after the final toggle so the torch closes without waiting.
          if (count != 1) {
            Thread.sleep(blinkDelay);
          }
          --count;
        }
        stopTorch();
      } catch (Exception e) {
      }
    }
  }
}
