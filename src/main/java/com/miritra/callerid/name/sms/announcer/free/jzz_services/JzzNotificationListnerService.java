/*
 * Listens to posted notifications and announces messages from the default SMS app and from
 * WhatsApp. onNotificationPosted reloads preferences and the AudioManager and clears per-post
 * state with resetState. It then sends SMS posts to handleSmsNotification, which parses sender and
 * message and calls announceNotification, and WhatsApp posts to handleWhatsAppNotification, which
 * is followed by a ringer-mode check. Below API 26 the notification goes straight to
 * HuawAnnounceService or WhatsAppAnnounceService; from API 26 a local "messagesEvents" broadcast
 * is sent, but only while JzzSMSAnnouncer_Service runs. State is shared through AppFlags, static
 * ServiceUtils fields and the "SpeakCallerName" preferences, and is cleared when a notification is
 * removed or a start command asks for it.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.AppFlags;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.HuaweiFinishActivity;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import com.miritra.callerid.name.sms.announcer.free.utils.ServiceUtils;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * The instance fields hold state for a single post and are cleared before each SMS or WhatsApp
 * post is handled; notifyCount and repeatCount are static, so other classes and instances see the
 * same values.
 */
public class JzzNotificationListnerService extends NotificationListenerService
{

    /**
     * Holds the whole WhatsApp ticker text chosen for the current post. It is null after
     * resetState until handleWhatsAppNotification finds a usable ticker.
     */
    public String whatsAppName;
    /**
     * Points to the "SpeakCallerName" preference file; onCreate loads it and onNotificationPosted
     * reloads it before each post is handled.
     */
    SharedPreferences prefs;
    /**
     * Cleared together with resetTask by resetState and onNotificationRemoved, which first remove
     * any pending callback of resetTask.
     */
    Handler handler;
    Runnable resetTask;
    /**
     * resetState clears this counter before each WhatsApp post, so every post with a usable ticker
     * counts as the first.
     */
    public int whatsAppCounter = 0;
    /**
     * Used below API 26 for SMS: announceNotification passes it the raw notification rather than
     * the parsed title and message.
     */
    HuawAnnounceService huawAnnouncer = new HuawAnnounceService();
    /**
     * Used below API 26 for WhatsApp; onNotificationPosted passes it the raw notification.
     */
    WhatsAppAnnounceService whatsAppAnnouncer = new WhatsAppAnnounceService();

    /**
     * Counts SMS posts since the last reset. The first post, or the second on Xiaomi devices in
     * the ticker path, is the one announced; resetState puts it back to 0.
     */
    public static int notifyCount = 0;
    /**
     * Starts at 5, but resetState and onNotificationRemoved set it to 0. In the extras path of
     * handleSmsNotification, a value of 0 restarts notifyCount before it is incremented.
     */
    public static int repeatCount = 5;
    /**
     * Copies of AppFlags.pendingSender and pendingMessage taken at the moment an SMS is announced;
     * both are nulled on reset.
     */
    String senderName;
    String messageContent;
    /**
     * Filled by the Dagger component in onCreate; get() creates or returns the AppSettings
     * instance on first use.
     */
    @Inject Lazy<AppSettings> appSettings;
    /**
     * Refreshed by onNotificationPosted on every post. announceNotification reads the ringer mode
     * from it and handleWhatsAppNotification reads the audio mode.
     */
    AudioManager audioManager;

    /**
     * Brings the counters back to 0 and clears the names and any pending resetTask callback, so
     * the next handler starts from notifyCount 0 and whatsAppCounter 0. onNotificationPosted calls
     * it before each SMS or WhatsApp handler, and onStartCommand calls it after cancelling a
     * notification.
     */
    public void resetState() {
        Log.d("notiRemovingTest", "removed");
        repeatCount = 0;
        notifyCount = 0;
        whatsAppCounter = 0;
        senderName = null;
        messageContent = null;
        whatsAppName = null;
        if(handler != null) {
            handler.removeCallbacks(resetTask);
            handler = null;
        }
    }

    /**
     * Takes sender and message from an SMS notification and stores them in AppFlags.pendingSender
     * and pendingMessage. The first one is announced through announceNotification, and
     * HuaweiFinishActivity opens if the screen is off. The ticker text is used when it holds a
     * ':'; otherwise the notification extras are read. Any exception is caught at the end and only
     * printed.
     */
    public void handleSmsNotification(StatusBarNotification sbn) {
        String sendingNotificationPack =sbn.getPackageName();

        // This check repeats the one in onNotificationPosted, but always asks Telephony, whereas
        // onNotificationPosted uses getDefaultSmsApp below KitKat.
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(this);
        Log.d("smsTesrting", "packageName : "+ sendingNotificationPack);
        Log.d("smsTesrting", "smsPackage : "+ smsPackage);
        try {
            if (sendingNotificationPack.equals(smsPackage)) {
                Log.i("iaminn", "onNotificationPosted: createeeeee 555");
                Log.i("checkMIUI", "onNotificationPosted: yes default package"+smsPackage);

                if (sbn.getNotification() != null && sbn.getNotification().tickerText !=  null && sbn.getNotification().tickerText.toString().contains(":")) {
                    String tickerText = sbn.getNotification().tickerText.toString();
                    Log.i("checkMIUI", "onNotificationPosted: inside >> 000"+tickerText);
                    if(tickerText.length() > 0) {
                        Log.i("checkMIUI", "onNotificationPosted: inside  str2>>000");
                        // The ticker is split at the first ':'. For example, "Sender: hi" gives
                        // pendingSender "Sender" and pendingMessage " hi", keeping the leading space.
                        // A ticker with no ':' is read from the extras below instead.
                        AppFlags.pendingSender = tickerText.substring(0, tickerText.indexOf(":"));    //sender name
                        AppFlags.pendingMessage = tickerText.substring(tickerText.indexOf(":") + 1);   //message
                        // When the call comes from onNotificationPosted, resetState has set this
                        // to 0, so it becomes 1 and the first branch runs. The Xiaomi branch needs
                        // a second increment with no reset in between.
                        notifyCount++;

                        if (notifyCount == 1) {
                            senderName = AppFlags.pendingSender;
                            messageContent = AppFlags.pendingMessage;
                            Log.d("NotificationTesting", "Upper 1 Notification From : "+senderName);
                            announceNotification(senderName, messageContent, sbn);
                            Log.i("repeatDone", "createHuawSms: 121212 ");
                            // Open HuaweiFinishActivity when the screen is off
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // isInteractive exists from API 20 (KITKAT_WATCH); older releases use
                            // isScreenOn instead. Both tell whether the screen is on, and the
                            // activity starts only when it is off.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                if (pm.isInteractive()) {
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                }
                                else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");
                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from a service context, not from an activity.
                                    Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }
                            else {
                                if(pm.isScreenOn()){
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                }
                                else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");
                                    Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }

                            try {
                                Log.i("checkFlash", "onNotificationPosted: insideeee 000 ");
                            }catch (Exception e){e.printStackTrace();}
                        }
                        else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && notifyCount == 2) {
                            senderName = AppFlags.pendingSender;
                            messageContent = AppFlags.pendingMessage;
                            Log.d("NotificationTesting", "Upper 2 Notification From : "+senderName);
                            announceNotification(senderName, messageContent, sbn);
                            Log.i("repeatDone", "createHuawSms: 131313 ");
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                if (pm.isInteractive()) {
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                }
                                else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");
                                    Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }
                            else {
                                if(pm.isScreenOn()){
                                    Log.i("DozeMode", "createHuawSms: notttt sleeping");
                                }
                                else {
                                    Log.i("DozeMode", "createHuawSms: sleeping");
                                    Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                }
                            }

                            try {
                                Log.i("checkFlash", "onNotificationPosted: insideeee 000 ");
                            }catch (Exception e) {e.printStackTrace();}
                        }
                        Log.i("iaminn", "onNotificationPosted: eeeeeee 555");
                    }else {
                        Log.i("checkMIUI", "onNotificationPosted: inside >> 000 elseeee");
                        Log.i("checkMIUI", "onNotificationPosted: outsideeeeee  str2>>000");
                    }

                    Log.i("checkFlash", "onNotificationPosted: insideeee 0000011111 ");
                } else{
                    // Reached when the ticker is null or has no ':'. Sender and message then come
                    // from the extras: the expanded lines in android.textLines if any exist,
                    // otherwise android.title and android.text.
                    Log.i("checkMIUI", "onNotificationPosted: lengthttttt <<<<< 0000");
                    Bundle extras = null;
                    String name = null;
                    String message = null;

                    // Notification.extras exists from API 19; on older releases extras stays null
                    // and name and message stay null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sbn.getNotification() != null) {
                        extras = sbn.getNotification().extras;
                    }
                    String infoText = null;
                    // Starts as an empty array, so that with no extras the length check below
                    // sends control to the android.text path. getCharSequenceArray can still
                    // return null, which the check below also covers.
                    CharSequence[] charSequenceArray = new CharSequence[0];
                    if (extras != null) {
                        charSequenceArray = extras.getCharSequenceArray("android.textLines");
                    }
                    if (charSequenceArray != null && charSequenceArray.length > 0) {

                        for (CharSequence line : charSequenceArray) {
                            if ((line + "").contains(" @ ")) {
                                break;
                            }
                        }
                        // Each line overwrites message, so the last line wins. For example, the
                        // lines "Ann: hi" and "Ann: see you" give message "see you", while a line
                        // "hello" with no ": " is kept whole.
                        for (int i = 0; i < charSequenceArray.length; i++ ) {
                            Log.i("iaminn", "notiiiiiii  = "+ i+"  charSequenceArray.length = " + charSequenceArray.length);
                            String line = charSequenceArray[i] + "";

                            try {
                                // indexOf(": ") + 1 starts the substring at the space after the
                                // colon, and trim removes that space later. When ": " is absent
                                // the index is -1 + 1 = 0, so the whole line is taken.
                                infoText = line.substring(line.indexOf(": ") + 1);
                            } catch (StringIndexOutOfBoundsException e) {
                                // keep the previous text
                            }
                            // The same result of 0 marks a line without ": ". The leading space
                            // added here is removed again by trim.
                            if (line.indexOf(": ") + 1 == 0) {
                                infoText = " " + infoText;
                            }

                            if (infoText != null) {
                                message = infoText.trim();
                            }

                            if (i == charSequenceArray.length - 1) {
                                i = i + 1;
                            }
                        }
                        // The sender comes from android.title rather than from the lines, so the
                        // text before ": " in each line is dropped.
                        name = extras.getString("android.title");   //sender name
                    } else {
                        // When there are no textLines, releases up to API 20 read the title and
                        // the text whenever extras exist.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                            if (extras != null) {
                                name = extras.getString("android.title");   //sender name
                                String text = " " + extras.getCharSequence("android.text").toString();  //message
                                if (text.contains(": " + new String(Character.toChars(0x1F4F7)))) {
                                }
                                else if (text.contains(": " + new String(Character.toChars(0x1F3A4)))) {
                                }
                                // The leading space added to text above is removed here, so the
                                // message starts with its first visible character.
                                message = text.trim();
                            }
                        } else if (extras != null) {
                            // Above API 20, title and text are read only when "android.text" is
                            // present. Otherwise name and message stay null and null is what gets
                            // announced.
                            if (extras.getCharSequence("android.text") != null) {
                                Log.i("inside", "create: ");
                                name = extras.getString("android.title");
                                String text = " " + extras.getCharSequence("android.text").toString();
                                if (text.contains(": " + new String(Character.toChars(0x1F4F7)))) {
                                }
                                else if (text.contains(": " + new String(Character.toChars(0x1F3A4)))) {
                                }
                                message = text.trim();
                            }
                        }
                    }

                    // Both values can be null here, for example with no extras or no android.text,
                    // and they are stored and announced as they are.
                    AppFlags.pendingSender = name;    //sender name
                    AppFlags.pendingMessage = message; //message

                    // When repeatCount is 0, as resetState leaves it, notifyCount starts again
                    // from 0, so this post counts as the first.
                    if(repeatCount == 0) {
                        Log.i("repeatDone", "createHuawSms: 151515 ");
                        notifyCount = 0;
                    }
                    notifyCount++;

                    // The extras path has no Xiaomi second-post case; only the first post is
                    // announced, with the same screen-off launch of HuaweiFinishActivity.
                    if (notifyCount == 1) {
                        senderName = AppFlags.pendingSender;
                        messageContent = AppFlags.pendingMessage;
                        Log.d("NotificationTesting", "Lower 1 Notification From : "+senderName);
                        announceNotification(senderName, messageContent, sbn);
                        Log.i("repeatDone", "createHuawSms: 141414 "+senderName+"\n"+messageContent);
                        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            if (pm.isInteractive()) {
                                Log.i("DozeMode", "createHuawSms: notttt sleeping");
                            }
                            else {
                                Log.i("DozeMode", "createHuawSms: sleeping");
                                Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            }
                        }
                        else {
                            if(pm.isScreenOn()){
                                Log.i("DozeMode", "createHuawSms: notttt sleeping");
                            }
                            else {
                                Log.i("DozeMode", "createHuawSms: sleeping");
                                Intent intent1 = new Intent(this, HuaweiFinishActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            }
                        }
                    }
                }
            }

            handler.postDelayed(resetTask, 25000);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads a WhatsApp post, updates the ServiceUtils call state for call notifications when
     * message content is enabled, and records the ticker text as whatsAppName. It returns that
     * field. The field keeps its earlier value, null after resetState, when the ticker is null,
     * empty or just "whatsapp", or when an exception occurs before it is set.
     */
    public String handleWhatsAppNotification(StatusBarNotification sbn) {

        if (sbn!=null) {
            Log.d("WhatsappTesting", "not Null");
            String sendingNotificationPack = sbn.getPackageName();
            Log.d("WhatsappTesting", "package : " + sendingNotificationPack);
            try {
                if (sendingNotificationPack.equalsIgnoreCase("com.whatsapp")) {
                    Log.i("iaminn", "pkg inside ");
                    // If the post has no android.text, toString throws; the catch below then
                    // leaves whatsAppName as it was and it is returned.
                    String title = sbn.getNotification().extras.getString("android.title");
                    String text = sbn.getNotification().extras.getCharSequence("android.text").toString();
                    Log.i("notiTextTest", "title : "+title);
                    Log.i("notiTextTest", "text : "+text);
                    // Call detection runs only when the whatsAppMessageContent preference is on.
                    // prefs must already be loaded, and onNotificationPosted loads it before
                    // calling this method.
                    if (prefs.getBoolean("whatsAppMessageContent",false)) {
                        if(text.length() >0) {
                            // A call is recognised only by the text containing "call", and only
                            // while ServiceUtils.inCall is false.
                            if (text.contains("call")) {
                                if (!ServiceUtils.inCall) {
                                    ServiceUtils.isWhatsAppCall = true;
                                    // The notification title is stored as the caller in
                                    // ServiceUtils, where other code can read it, and is also sent
                                    // as the "number" extra of the broadcast.
                                    ServiceUtils.whatsAppCaller = title;
                                    // The audio mode decides the event. Ringtone mode sends
                                    // start=true; any other mode, an answered call (in-call or
                                    // communication mode) included, sends start=false and clears
                                    // isWhatsAppCall.
                                    int callState = audioManager.getMode();
                                    if (AudioManager.MODE_IN_CALL == callState) {
                                        Log.i("notiTextTest", "MODE_IN_CALL---");
                                    }
                                    if (AudioManager.MODE_IN_COMMUNICATION == callState) {
                                        Log.i("notiTextTest", "VoIP---");
                                    }
                                    if (AudioManager.MODE_RINGTONE == callState) {
                                        Log.i("notiTextTest", "RINGING---");
                                        // The start broadcast is sent only while
                                        // JzzSMSAnnouncer_Service runs. isWhatsAppCall stays
                                        // true here.
                                        if (ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, JzzNotificationListnerService.this)) {
                                            Log.i("notiTextTest", "INSIDE ---");
                                            // The broadcast carries events "WhatsAppCall", the
                                            // caller title as "number" and start true. The
                                            // "messagesEvents" receiver tells call start from call
                                            // end by the start flag.
                                            Intent messagesEvents = new Intent("messagesEvents");
                                            messagesEvents.putExtra("events", "WhatsAppCall");
                                            messagesEvents.putExtra("number", ServiceUtils.whatsAppCaller);
                                            messagesEvents.putExtra("start", true);
                                            LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(messagesEvents);
                                        }
                                    }else {
                                        Log.i("notiTextTest", "NORMAL---");
                                        // isWhatsAppCall is cleared only when the service is
                                        // running and the broadcast was sent.
                                        if (ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, JzzNotificationListnerService.this)) {
                                            Intent messagesEvents = new Intent("messagesEvents");
                                            messagesEvents.putExtra("events", "WhatsAppCall");
                                            messagesEvents.putExtra("number", ServiceUtils.whatsAppCaller);
                                            messagesEvents.putExtra("start", false);
                                            LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(messagesEvents);
                                            ServiceUtils.isWhatsAppCall = false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Ticker handling runs for every WhatsApp post, whether or not it was treated
                    // as a call.
                    if (sbn.getNotification() != null && sbn.getNotification().tickerText != null && sbn.getNotification().tickerText.toString().length() > 0) {
                        String tickerMessage = sbn.getNotification().tickerText.toString();
                        Log.i("iaminn", "onNotificationPosted: createeeeee 1111 555  firsttttt"+ tickerMessage);
                        if(tickerMessage.length() > 0 && !(tickerMessage.equalsIgnoreCase("whatsapp")))
                        {
                            Log.i("iaminn", "onNotificationPosted: createeeeee insideee 222222"+ whatsAppCounter);
                            // This reloads the same preference file that onNotificationPosted has
                            // already loaded for this post.
                            prefs= getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
                            if(tickerMessage.contains("Message") && !prefs.getBoolean("whatsAppSenderName",false)) {
                                whatsAppCounter = 0;
                            }
                            if(tickerMessage.contains("call") && !prefs.getBoolean("whatsAppMessageContent",false)) {
                                whatsAppCounter = 0;
                            }
                            // resetState set the counter to 0 before this call, so it becomes 1
                            // and the ticker is kept whole, without being split at ':'. For
                            // example, the ticker "Bob: hi" gives whatsAppName "Bob: hi".
                            whatsAppCounter++;
                            if (whatsAppCounter == 1) {
                                this.whatsAppName = tickerMessage;
                                Log.i("iaminn", "onNotificationPosted:  Insideeeeeeeee ");
                            }
                        }
                        else {
                            // A ticker equal to "whatsapp", in any letter case, is skipped, which
                            // leaves whatsAppName unset for this post.
                            whatsAppCounter = 0;
                        }
                    } else {
                        whatsAppCounter = 0;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Log.d("WhatsappTesting", "Null");
        }

        // onNotificationPosted assigns this return value back to the same field, so the assignment
        // there does not change it.
        return whatsAppName;
    }

    /**
     * Announces an SMS according to the ringer mode. Silent and vibrate each need their own
     * preference plus "sms" or "smscontent". Normal mode needs only "sms" or "smscontent".
     */
    public void announceNotification(String title, String message, StatusBarNotification sbn) {
        Log.d("announcerTest", "title : "+title);
        Log.d("announcerTest", "content : "+message);
        // Only the three ringer modes below lead to an announcement; a value that matches no case
        // falls through the switch and nothing is announced.
        int currentMode = audioManager.getRingerMode();
        Intent intent;

        switch (currentMode) {
            case (AudioManager.RINGER_MODE_SILENT):{
                if (prefs.getBoolean("AnnouncewhileSilentModeSms", false)&&(prefs.getBoolean("sms",false) || prefs.getBoolean("smscontent",false))) {
                    // Below API 26 the notification itself goes to HuawAnnounceService, so title
                    // and message are not used on this path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        huawAnnouncer.handleNotification(this, sbn);
                    } else {
                        // From API 26 the announcement goes to JzzSMSAnnouncer_Service as a local
                        // broadcast. If that service is not running, nothing is announced and no
                        // error is shown.
                        boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                        if (serviceStatus) {
                            intent = new Intent("messagesEvents");
                            intent.putExtra("events", "SMSAnnouncer");
                            intent.putExtra("title", title);
                            intent.putExtra("message", message);
                            // The key is the one sbn.getKey() returns, the same kind of key
                            // onStartCommand accepts for clearNotifications.
                            intent.putExtra("notificationKey", sbn.getKey());
                            LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                        }
                    }
                }
                else {
                    Log.i("iaminn", "onNotificationPosted: createeeeee 3333");
                }
            }
            break;

            case (AudioManager.RINGER_MODE_VIBRATE):
            {
                // Vibrate mode follows the same rules as silent mode but uses the
                // AnnouncewhileVibrateModeSms flag.
                if (prefs.getBoolean("AnnouncewhileVibrateModeSms", false)&&(prefs.getBoolean("sms",false) || prefs.getBoolean("smscontent",false))) {
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                        huawAnnouncer.handleNotification(this, sbn);
                    } else{
                        boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                        if (serviceStatus) {
                            intent = new Intent("messagesEvents");
                            intent.putExtra("events", "SMSAnnouncer");
                            intent.putExtra("title", title);
                            intent.putExtra("message", message);
                            intent.putExtra("notificationKey", sbn.getKey());
                            LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                        }
                    }
                }
            }
            break;

            case (AudioManager.RINGER_MODE_NORMAL):
            {
                // With both "sms" and "smscontent" off, nothing is announced in normal mode.
                if (!prefs.getBoolean("sms",false) && !prefs.getBoolean("smscontent",false)){
                    break;
                }
                // Normal mode uses the same delivery choice as the other modes: the announcer
                // below API 26 and the broadcast from API 26.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                    huawAnnouncer.handleNotification(this, sbn);
                } else {
                    Log.d("testingNotificationKey", sbn.getKey());
                    boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                    if (serviceStatus) {
                        intent = new Intent("messagesEvents");
                        intent.putExtra("events", "SMSAnnouncer");
                        intent.putExtra("title", title);
                        intent.putExtra("message", message);
                        intent.putExtra("notificationKey", sbn.getKey());
                        LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                    }
                }
            }
            break;
        }
    }

    /**
     * Finds the default SMS package from the sms_default_application secure setting;
     * onNotificationPosted uses it below KitKat. The package is checked by resolving its launch
     * intent, and the package of the resolved activity is returned. The result is null when there
     * is no launch intent, nothing resolves, or an exception is thrown.
     */
    public static String getDefaultSmsApp(Context context) {
        try {
            String defaultApplication;
            defaultApplication = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");

            final PackageManager pm = context.getApplicationContext().getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(defaultApplication);
            ResolveInfo resolveInfo = null;
            if (launchIntent != null) {
                resolveInfo = pm.resolveActivity(launchIntent, 0);
            }

            if (resolveInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast needs the application class to be App; the Dagger component is taken from it.
        App application = (App) getApplicationContext();
        // Must run before appSettings.get(), which is null until injected.
        application.getComponent().inject(this);
        prefs= getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // notiServiceRun, both in the preferences and in AppSettings, shows that the listener has
        // been created; onDestroy sets both back to false.
        prefs.edit().putBoolean("notiServiceRun", true).apply();
        appSettings.get().setNotificationServiceRunning(true);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onDestroy() {
        // appSettings is read before super.onDestroy, while the injected instance is still
        // available.
        appSettings.get().setNotificationServiceRunning(false);
        // prefs is assigned in onCreate; this check covers a destroy that happens without it.
        if(prefs!= null) {
            prefs.edit().putBoolean("notiServiceRun", false).apply();
        }
        super.onDestroy();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

        repeatCount = 0;
        notifyCount = 0;
        senderName = null;
        messageContent = null;
        whatsAppName = null;
        if(handler != null) {
            handler.removeCallbacks(resetTask);
            handler = null;
        }

        Log.d("NotificationTesting", "Notification Removed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancels one notification on request. The intent must have clearNotifications set to true
        // and a key in the form sbn.getKey() gives, as sent in the notificationKey extras. Without
        // a key, nothing is cancelled or reset.
        if (intent != null && intent.getBooleanExtra("clearNotifications", false)) {
            String key = intent.getStringExtra("key");
            if(key != null) {
                Log.d("testingNotificationKey", key);
                // cancelNotification by key exists from API 21; on older releases only the state
                // is reset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cancelNotification(key);
                }
                resetState();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        String sendingNotificationPack = null;
        String smsPackage = null;
        try {
            // These lookups have their own try, so a failure leaves the values null and the checks
            // below then skip both handlers.
            sendingNotificationPack = sbn.getPackageName();
            // Telephony.Sms.getDefaultSmsPackage exists from API 19; older releases use
            // getDefaultSmsApp instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                smsPackage = Telephony.Sms.getDefaultSmsPackage(this);

            } else {
                smsPackage = getDefaultSmsApp(this);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // prefs and audioManager must be refreshed before either handler runs, because both
            // handlers and announceNotification read them.
            prefs= getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            Log.d("smsTesrting", "packageName : "+ sendingNotificationPack);
            Log.d("smsTesrting", "smsPackage : "+ smsPackage);
            // An SMS post is handled only when an AudioManager is available, because
            // announceNotification reads the ringer mode from it.
            if (sendingNotificationPack != null && sendingNotificationPack.equals(smsPackage)) {
                if (audioManager != null) {
                    resetState();
                    handleSmsNotification(sbn);
                }
            }
            else if(sendingNotificationPack != null && sendingNotificationPack.equals("com.whatsapp")) {
                Log.d("WhatsappTesting", "inside Notification Listener");
                // WhatsApp state is cleared before parsing, so whatsAppName below is null unless
                // this post's ticker set it.
                resetState();
                whatsAppName = handleWhatsAppNotification(sbn);
                Log.d("whatstesting", "name : "+ whatsAppName);
                if (audioManager != null) {
                    String name = whatsAppName;
                    int currentMode = audioManager.getRingerMode();
                    // This follows the same ringer-mode rules as announceNotification but with the
                    // WhatsApp preferences. Silent and vibrate each need their own Whats flag plus
                    // whatsAppSenderName or whatsAppMessageContent; normal mode needs only one of
                    // those two.
                    switch (currentMode) {
                        case (AudioManager.RINGER_MODE_SILENT):{
                            if ((prefs.getBoolean("AnnouncewhileSilentModeWhats", false) )&&(prefs.getBoolean("whatsAppSenderName",false) || prefs.getBoolean("whatsAppMessageContent",false))) {
                                // Below API 26 the announcer gets the notification even when
                                // whatsAppName is null. From API 26 the broadcast needs both the
                                // running service and a name.
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                                    whatsAppAnnouncer.handleNotification(this,sbn);
                                }
                                else {
                                    boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                                    if (serviceStatus&&whatsAppName!=null) {
                                        Intent intent = new Intent("messagesEvents");
                                        intent.putExtra("events", "WhatsAppAnnouncer");
                                        // The WhatsAppName extra carries the whole ticker text
                                        // chosen by handleWhatsAppNotification, and
                                        // notificationKey identifies the post for a later
                                        // clearNotifications request.
                                        intent.putExtra("WhatsAppName", name);
                                        intent.putExtra("notificationKey", sbn.getKey());
                                        LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                                    }
                                }
                            }else{
                                break;
                            }
                        }
                        break;

                        case (AudioManager.RINGER_MODE_VIBRATE):
                        {
                            // Vibrate mode mirrors silent mode but uses the
                            // AnnouncewhileVibrateModeWhats flag.
                            if ((prefs.getBoolean("AnnouncewhileVibrateModeWhats", false) )&&(prefs.getBoolean("whatsAppSenderName",false) || prefs.getBoolean("whatsAppMessageContent",false))) {
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    whatsAppAnnouncer.handleNotification(this,sbn);
                                }
                                else{
                                    boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                                    if (serviceStatus&&whatsAppName!=null) {
                                        Intent intent = new Intent("messagesEvents");
                                        intent.putExtra("events", "WhatsAppAnnouncer");
                                        intent.putExtra("WhatsAppName", name);
                                        intent.putExtra("notificationKey", sbn.getKey());
                                        LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                        break;

                        case (AudioManager.RINGER_MODE_NORMAL):
                        {
                            // In normal mode, either WhatsApp preference alone is enough to
                            // announce.
                            if (prefs.getBoolean("whatsAppSenderName",false) || prefs.getBoolean("whatsAppMessageContent",false)) {
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    whatsAppAnnouncer.handleNotification(this,sbn);
                                }
                                else {
                                    boolean serviceStatus = ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this);
                                    if (serviceStatus&&whatsAppName!=null) {
                                        Intent intent = new Intent("messagesEvents");
                                        intent.putExtra("events", "WhatsAppAnnouncer");
                                        intent.putExtra("WhatsAppName", name);
                                        intent.putExtra("notificationKey", sbn.getKey());
                                        LocalBroadcastManager.getInstance(JzzNotificationListnerService.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure while handling a post is only printed; the listener keeps running and
            // handles the next post normally.
            e.printStackTrace();
        }
    }
}
