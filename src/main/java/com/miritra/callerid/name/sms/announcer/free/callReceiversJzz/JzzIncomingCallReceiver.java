/*
 * Reacts to phone-state broadcasts (idle, off-hook, ringing) to control caller announcing and the
 * custom calling screen. Each broadcast first switches off any running torch or SOS light. On
 * Android P and later, each state is only forwarded to the static CallStateListener. Below P, the
 * receiver starts or stops CallService with the "mainServ" or "stopServ" actions, cancels a
 * pending alarm, posts JzzGifModel events and may open JzzCustCallingScreen after 850 ms. The call
 * flags are static so they carry over between separate onReceive calls; injection must run before
 * settingsHolder is read.
 */
package com.miritra.callerid.name.sms.announcer.free.callReceiversJzz;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.AppFlags;
import com.miritra.callerid.name.sms.announcer.free.CallService;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzCustCallingScreen;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;
import com.miritra.callerid.name.sms.announcer.free.contacts.SharedPrefsHolder;
import com.miritra.callerid.name.sms.announcer.free.jzz_AlarmReceiverMy;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_MyTorchLightServiceControler;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_SOSLight_Service;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import com.miritra.callerid.name.sms.announcer.free.utils.ServiceUtils;

import org.greenrobot.eventbus.EventBus;

import dagger.Lazy;

public class JzzIncomingCallReceiver extends BroadcastReceiver {

  /**
   * Number taken from the ringing broadcast below P. Idle and off-hook read it: a non-null value
   * also cancels the alarm, while null means no number was seen.
   */
  public static String callerNumber;
  public static int announceCount = 1;
  /**
   * Set by the AnnouncerList switch during ringing. In mode 1 with an empty number, or for a mode
   * other than 0 to 2, it keeps its value from an earlier call.
   */
  public static boolean shouldAnnounce;
  /**
   * Single listener shared by all receiver instances; on P and later, a null listener makes each
   * state branch return without doing anything.
   */
  public static JzzIncomingCallReceiver.CallStateListener callStateListener;
  /**
   * True once a call is off-hook, or on P and later after the first ringing broadcast; only idle
   * clears it. It blocks a second ringing pass and stops the delayed calling-screen launch.
   */
  static boolean inCallActive;
  /**
   * Read by the delayed calling-screen runnable; the code shown here only ever sets it to false.
   */
  static boolean alreadyAttended;
  /**
   * Stops repeated RINGING broadcasts for the same call from running the ringing logic twice; idle
   * and off-hook reset it.
   */
  static boolean ringingInProgress;
  /**
   * Created fresh in every onReceive, so it is bound to the thread that delivers the broadcast.
   */
  Handler handler;
  /**
   * Filled by JzzIncomingCallReceiverBinder during the inject call at the top of onReceive; it is
   * read only in branches below P.
   */
  Lazy<AppSettings> settingsHolder;
  /**
   * Fetched on every broadcast and used only to read the ringer mode when deciding whether to
   * announce.
   */
  AudioManager audioManager;
  /**
   * The "SpeakCallerName" preference file, which holds the announce toggles, the AnnouncerList
   * mode and the SMS announcer's "isEnabled" flag.
   */
  SharedPreferences prefs;

  public JzzIncomingCallReceiver() {
  }

  /**
   * Guards the two phone-contacts queries, since they need READ_CONTACTS to be granted.
   */
  private boolean hasContactsPermission(Context context) {
    int permission = ContextCompat
        .checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    if (permission == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }

  /**
   * Looks the number up through the PhoneLookup filter URI and returns true as soon as the cursor
   * has one row. A null cursor, no match or any exception gives false. Used by AnnouncerList mode
   * 2.
   */
  private boolean contactExists(Context context, String number) {
    try {
      Uri lookupUri = Uri
          .withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              Uri.encode(number));
      final String[] mPhoneNumberProjection = {
          ContactsContract.PhoneLookup._ID,
          ContactsContract.PhoneLookup.NUMBER,
          ContactsContract.PhoneLookup.DISPLAY_NAME
      };
      try {
        Cursor cur = context.getContentResolver().query(
            lookupUri, mPhoneNumberProjection, null, null, null);
        // The finally clause closes the cursor even when true is returned from inside the try.
        try {
          if (cur != null) {
            if (cur.moveToFirst()) {
              Log.i("contactExists", "contactExists: true");
              return true;
            }
          }
        } finally {
          if (cur != null) {
            cur.close();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i("contactExists", "contactExists: false");
    return false;
  }

  /**
   * Replaces any previous listener; because the field is static, the new listener receives the
   * states from every broadcast.
   */
  public static void setCallStateListener(CallStateListener callStateListener) {
    JzzIncomingCallReceiver.callStateListener = callStateListener;
  }

  /**
   * Returns the display name of the first phone-contacts match, or the number itself if the query
   * returns a null cursor. It returns "Unknown Number" when there is no match or the query throws.
   * For example, an unsaved number gives "Unknown Number", which differs from the number, so the
   * ringing path still passes it as callingName.
   */
  public String getContactName(final Context context,
      final String phoneNumber) {
    String name = null;

    try {
      final Cursor contactLookup = context.getContentResolver().query(
          Uri.withAppendedPath(
              ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              Uri.encode(phoneNumber)), new String[]{
              ContactsContract.PhoneLookup.DISPLAY_NAME,
              ContactsContract.PhoneLookup._ID}, null, null,
          null);

      if (contactLookup == null) {
        return phoneNumber;
      }

      if (contactLookup.moveToFirst()) {
        name = contactLookup
            .getString(
                contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        long id = contactLookup.getLong(contactLookup
            .getColumnIndex(ContactsContract.PhoneLookup._ID));
      }

      if (!contactLookup.isClosed()) {
        contactLookup.close();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return name != null ? name : "Unknown Number";
  }

  @Override
  public void onReceive(final Context context,
      final Intent intent) {
    ((App)context.getApplicationContext()).getComponent().inject(this);
    String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    handler = new Handler();
    new SharedPrefsHolder(context);
    prefs = context
        .getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    // Below P, CallService is started on every broadcast so that it can receive later actions.
    // From O onward, a background start must use startForegroundService.
    try {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        Intent callListenerService = new Intent(context, CallService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(callListenerService);
        } else {
          context.startService(callListenerService);
        }
      }
      audioManager =
          (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    // Any call state turns off a running torch or SOS light through a local broadcast.
    // isForeground tells the service whether it was started in foreground mode, which happens from
    // O onward.
    try {
      if (ServiceUtils
          .isServiceRunning(jzz_MyTorchLightServiceControler.class,
              context)) {
        Intent lightIntent =
            new Intent("torchLightEvents");
        lightIntent.putExtra("turnOff", true);
        lightIntent.putExtra("isForeground",
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(lightIntent);
      }

      if (ServiceUtils
          .isServiceRunning(jzz_SOSLight_Service.class, context)) {
        Intent sosIntent = new Intent("sosLightEvents");
        sosIntent.putExtra("turnOff", true);
        sosIntent
            .putExtra("isForeground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(sosIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Call ended: clear all call flags and allow SMS, WhatsApp and battery announcements again.
    if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
      ringingInProgress = false;
      inCallActive = false;
      alreadyAttended = false;
      ServiceUtils.inCall = false;
      AppFlags.smsSpeakEnabled.set(true);
      AppFlags.whatsAppSpeakEnabled.set(true);
      AppFlags.batterySpeakEnabled.set(true);
      // Undoes the ringing step that set "isEnabled" to false while the SMS announcer service
      // runs.
      if (ServiceUtils
          .isServiceRunning(JzzSMSAnnouncer_Service.class, context)) {
        prefs.edit().putBoolean("isEnabled", true).apply();
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        if (callStateListener == null) {
          return;
        }
        try {
          callStateListener.onIdleState(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Announcing is stopped only when the "call" preference is on.
        if (prefs.getBoolean("call", false)) {
          String number = callerNumber;
          CallService.isAnnouncing = false;
          // No number was captured. Because sending stopServ through startForegroundService would
          // launch a stopped service, the service is told to stop only if it is running.
          if (number == null) {

            if (ServiceUtils
                .isServiceRunning(CallService.class, context)) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context
                    .startForegroundService(new Intent(context, CallService.class)
                        .setAction("stopServ"));
              } else {
                context.startService(new Intent(context, CallService.class)
                    .setAction("stopServ"));
              }
            }
          } else {

            // From O onward, stopServ is sent only to a running service; below O it is always
            // sent. The alarm cancel works because the PendingIntent is built with the same
            // component and request code 0 as the scheduled one, so it matches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              if (ServiceUtils
                  .isServiceRunning(CallService.class, context)) {
                context.startForegroundService(
                    new Intent(context, CallService.class)
                        .setAction("stopServ"));
              }
            } else {
              context.startService(new Intent(context, CallService.class)
                  .setAction("stopServ"));
            }
            AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(context,
                jzz_AlarmReceiverMy.class);

            PendingIntent pIntent = PendingIntent
                .getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
              alarmManager.cancel(pIntent);
            }
          }
          inCallActive = false;
        }
        // With the themed call screen in use, the GIF model is reactivated without asking the
        // activity to finish, and the "avengers" broadcast with flashAven=finish closes the flash
        // screen.
        if (settingsHolder.get().isColorCallEnabled() && settingsHolder.get().isCallScreenThemeSet()) {
          alreadyAttended = false;
          JzzGifModel gifModel = new JzzGifModel();
          gifModel.setActive(true);
          gifModel.setActivityShouldFinish(false);
          EventBus.getDefault().post(gifModel);

          Intent avengersIntent = new Intent("avengers");
          avengersIntent.putExtra("flashAven", "finish");
          context.sendBroadcast(avengersIntent);
          inCallActive = false;
        }
      }
    } else if (stateStr
        .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

      ringingInProgress = false;
      inCallActive = true;
      ServiceUtils.inCall = true;
      // Each announcement type is disabled during the call unless its "during call" preference is
      // false; a missing preference defaults to true, so set(false).
      AppFlags.smsSpeakEnabled.set(!prefs.getBoolean("AnnounceInCallSmsDisable", true));
      AppFlags.whatsAppSpeakEnabled.set(!prefs.getBoolean("speakDuringCallWhats", true));
      AppFlags.batterySpeakEnabled.set(!prefs.getBoolean("speakDuringCallBat", true));

      // Clears this broadcast's fresh handler. The pending calling-screen runnable from the
      // ringing broadcast is held back by its own inCallActive check instead.
      if (handler != null) {
        handler.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
        handler = null;
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        if (callStateListener == null) {
          return;
        }
        try {
          callStateListener.onOffhookState(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Same CallService stop and alarm cancel as in the idle branch.
        if (prefs.getBoolean("call", false)) {
          String number = callerNumber;
          CallService.isAnnouncing = false;
          if (number == null) {
            if (ServiceUtils
                .isServiceRunning(CallService.class, context)) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ServiceUtils
                    .isServiceRunning(CallService.class,
                        context)) {
                  context.startForegroundService(
                      new Intent(context, CallService.class)
                          .setAction("stopServ"));
                }
              } else {
                context.startService(new Intent(context, CallService.class)
                    .setAction("stopServ"));
              }
            }
          } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              if (ServiceUtils
                  .isServiceRunning(CallService.class, context)) {
                context.startForegroundService(
                    new Intent(context, CallService.class)
                        .setAction("stopServ"));
              }
            } else {
              context.startService(new Intent(context, CallService.class)
                  .setAction("stopServ"));
            }
            AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context,
                jzz_AlarmReceiverMy.class);
            PendingIntent pIntent = PendingIntent
                .getBroadcast(context, 0, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
              alarmManager.cancel(pIntent);
            }
          }
        }
        // Asks the GIF activity to finish now that the call has been answered.
        JzzGifModel gifModel = new JzzGifModel();
        gifModel.setActive(true);
        gifModel.setActivityShouldFinish(true);
        EventBus.getDefault().post(gifModel);
      }
    } else if (stateStr
        .equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
      // Applies the same during-call announcement toggles as off-hook, before the duplicate check,
      // so a repeated ringing broadcast still refreshes them.
      AppFlags.smsSpeakEnabled.set(!prefs.getBoolean("AnnounceInCallSmsDisable", true));
      AppFlags.whatsAppSpeakEnabled.set(!prefs.getBoolean("speakDuringCallWhats", true));
      AppFlags.batterySpeakEnabled.set(!prefs.getBoolean("speakDuringCallBat", true));

      if (ringingInProgress) {
        return;
      }
      ringingInProgress = true;
      alreadyAttended = false;
      // Pauses the SMS announcer for the ringing call; the idle branch sets "isEnabled" back to
      // true.
      if (ServiceUtils
          .isServiceRunning(JzzSMSAnnouncer_Service.class, context)) {
        prefs.edit().putBoolean("isEnabled", false).apply();
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

        // On P and later, the listener gets onRingingState only once per call, because
        // inCallActive stays true until idle.
        if (inCallActive) {
          return;
        }
        inCallActive = true;
        if (callStateListener == null) {
          return;
        }
        Log.d("GSMSTATUS", "Inside ringing event");
        try {
          callStateListener.onRingingState(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Log.d("CallServiceTesting", "Android 8");

        // Below P, posts an inactive GIF model that asks the activity to finish before the ringing
        // handling starts.
        JzzGifModel gifModel = new JzzGifModel();
        gifModel.setActive(false);
        gifModel.setActivityShouldFinish(true);
        EventBus.getDefault().post(gifModel);

        try {
          // Skipped when a call is already off-hook, so a waiting call neither opens the screen
          // nor gets announced.
          if (!inCallActive) {

            if (settingsHolder.get().isColorCallEnabled() && settingsHolder.get()
                .isCallScreenThemeSet()) {
              // The caller name is attached only when it differs from the number, so a lookup that
              // only gave back the raw number adds no extra.
              String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
              String numberName = number;
              if (hasContactsPermission(context)) {
                numberName = getContactName(context, number);
              }
              Intent customScreenIntent =
                  new Intent(context, JzzCustCallingScreen.class);
              customScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              customScreenIntent
                  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              customScreenIntent.putExtra("callingNumber", number);
              if (numberName != null && !numberName.equals(number)) {
                customScreenIntent.putExtra("callingName", numberName);
              }

              // Waits 850 ms, then opens the screen only if the call is still not off-hook and
              // alreadyAttended is false.
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (!inCallActive) {
                    inCallActive = false;
                    Log.i("checkHook", "run:isAlreadyAttend " + alreadyAttended);
                    if (!alreadyAttended) {
                      context.startActivity(
                          customScreenIntent);
                      alreadyAttended = false;
                    }
                  }
                }
              }, 850);
            }

            // Stored statically so that the later idle or off-hook broadcast can tell whether a
            // number was received.
            callerNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (prefs.getBoolean("call", false)) {
              // Without an incoming number extra, nothing can be announced, so CallService is told
              // to stop and handling ends.
              if (!intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  context.startForegroundService(
                      new Intent(context, CallService.class)
                          .setAction("stopServ"));
                } else {
                  context.startService(new Intent(context, CallService.class)
                      .setAction("stopServ"));
                }
                return;
              }

              // Mode 0 announces every caller. Mode 1 announces only numbers found in
              // ContactsDatabase, either as given, as formatted by PhoneNumberUtils, or by the
              // suffix after the first four characters ("12345678" checks "5678"). Mode 2
              // announces only numbers absent from phone contacts, and never without the
              // permission.
              int announcerList = prefs.getInt("AnnouncerList",
                  0);

              // Decide whether this caller should be announced
              switch (announcerList) {
                case 0:
                  Log.i("contactExists", "contactExists: 0");
                  shouldAnnounce = true;
                  break;

                case 1:
                  Log.i("contactExists", "contactExists: 1");
                  ContactsDatabase contactsDatabase = new ContactsDatabase(context);
                  if (!callerNumber.isEmpty()) {
                    if (contactsDatabase.hasNumber(callerNumber) || contactsDatabase.hasNumber(PhoneNumberUtils.formatNumber(callerNumber)) ||
                        (callerNumber.length() > 4 && contactsDatabase.hasNumberSuffix(callerNumber.substring(4)))) {
                      shouldAnnounce = true;
                    } else {
                      shouldAnnounce = false;
                    }
                  }
                  break;

                case 2:
                  if (hasContactsPermission(context)) {
                    shouldAnnounce = !contactExists(context, callerNumber);
                  } else {
                    shouldAnnounce = false;
                  }
                  break;

              }

              // Normal ringer mode always starts announcing. Silent mode announces only with
              // "AnnouncewhileSilentMode", otherwise it returns. Vibrate mode announces only with
              // "AnnouncewhileVibrateMode", otherwise it sends stopServ and falls through to clear
              // isAnnouncing. An unknown mode returns.
              if (shouldAnnounce) {
                int ringerMode = audioManager.getRingerMode();
                switch (ringerMode) {
                  case AudioManager.RINGER_MODE_NORMAL:
                    // isAnnouncing is set before the service start, so CallService already sees it
                    // when the mainServ action arrives.
                    CallService.isAnnouncing = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      context.startForegroundService(new Intent(context, CallService.class)
                          .setAction("mainServ"));
                    } else {
                      context.startService(new Intent(context, CallService.class)
                          .setAction("mainServ"));
                    }
                    Log.i("SendBroadcast2Normal", "Sent2 sfss");
                    return;

                  case AudioManager.RINGER_MODE_SILENT:
                    if (!prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                      return;
                    }
                    if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                      CallService.isAnnouncing = true;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      }
                      Log.e("Send Broadcast2 silent", "Sent2");
                      return;
                    } else {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      }
                    }
                    break;

                  case AudioManager.RINGER_MODE_VIBRATE:
                    if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                      CallService.isAnnouncing = true;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      }
                      Log.e("Send Broadcast2 vibrate", "Sent2");
                      return;
                    } else {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      }
                    }
                    break;

                  default:
                    return;
                }
              } else {
                // Runs the same ringer-mode steps as the branch above: normal starts mainServ, and
                // silent and vibrate follow their preferences.
                int ringerMode = audioManager.getRingerMode();
                switch (ringerMode) {
                  case AudioManager.RINGER_MODE_NORMAL:
                    CallService.isAnnouncing = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                      context.startForegroundService(new Intent(context, CallService.class)
                          .setAction("mainServ"));
                    } else {
                      context.startService(new Intent(context, CallService.class)
                          .setAction("mainServ"));
                    }
                    Log.i("SendBroadcast2Normal", "Sent2 sfss");
                    return;

                  case AudioManager.RINGER_MODE_SILENT:
                    if (!prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                      return;
                    }
                    if (prefs.getBoolean("AnnouncewhileSilentMode", false)) {
                      CallService.isAnnouncing = true;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      }
                      Log.e("Send Broadcast2 silent", "Sent2");
                      return;
                    } else {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      }
                    }
                    break;

                  case AudioManager.RINGER_MODE_VIBRATE:
                    if (prefs.getBoolean("AnnouncewhileVibrateMode", false)) {
                      CallService.isAnnouncing = true;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("mainServ"));
                      }
                      Log.e("Send Broadcast2 vibrate", "Sent2");
                      return;
                    } else {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      } else {
                        context.startService(new Intent(context, CallService.class)
                            .setAction("stopServ"));
                      }
                    }
                    break;

                  default:
                    return;
                }
              }

              // Reached only after a break out of the ringer switch, such as vibrate mode with its
              // preference off, so no announcement is marked as running.
              CallService.isAnnouncing = false;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }


  /**
   * Callback for call states on Android P and later; onReceive always passes true to each method.
   */
  public interface CallStateListener {

    void onOffhookState(boolean call_off_hook_event);

    void onIdleState(boolean call_idle_event);

    void onRingingState(boolean call_ringing_event);
  }

}
