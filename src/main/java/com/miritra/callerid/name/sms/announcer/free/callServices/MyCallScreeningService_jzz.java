/*
 * Lets every incoming call through, then follows it from ringing to answer to idle to announce the
 * caller. onScreenCall records the number, injects settings and registers this instance as the
 * receiver's call-state listener. The three state callbacks then use the prefs and
 * settingsProvider it assigned. A ring schedules either a color-call foreground screen or a
 * text-to-speech service after 1200 ms, and answering or going idle cancels that and stops what
 * was started. Static flags carry the call state between callbacks, and the SMS announcer's
 * isEnabled preference is turned off during a call and turned back on at idle when one of its
 * announcements is set.
 */
package com.miritra.callerid.name.sms.announcer.free.callServices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.util.Log;

import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;
import com.miritra.callerid.name.sms.announcer.free.contacts.SharedPrefsHolder;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import com.miritra.callerid.name.sms.announcer.free.utils.ServiceUtils;

import org.greenrobot.eventbus.EventBus;

import dagger.Lazy;

public class MyCallScreeningService_jzz extends CallScreeningService implements JzzIncomingCallReceiver.CallStateListener {

    String callerNumber;
    /**
     * These flags are static, so they hold across service instances; isRinging stops repeat
     * ringing events from scheduling a second announcement until idle clears it.
     */
    static boolean isRinging;
    /**
     * Set on the first ringing event and cleared only at idle, so off-hook can tell that the call
     * rang and that a screen or speech service may need stopping.
     */
    static boolean ringPending;
    /**
     * Cleared both by a fresh ring and by idle, so it only reports an answer within the current
     * call.
     */
    static boolean offHookSeen;
    SharedPreferences prefs;
    Lazy<AppSettings> settingsProvider;

    @Override
    public void onScreenCall(Call.Details details) {

        if(details.getHandle() != null) {

            // getSchemeSpecificPart drops the scheme, so a tel: handle yields just the number used
            // by the delayed announcement and the contact lookup.
            callerNumber = details.getHandle().getSchemeSpecificPart();

            Log.d("GSMSTATUS","nUMBER : "+callerNumber);

            ((App) getApplicationContext()).getComponent().inject(this);
            // This registration routes the idle, off-hook and ringing callbacks here; prefs and
            // settingsProvider are only assigned on this path, so those callbacks rely on a
            // screened call with a handle having come first.
            JzzIncomingCallReceiver.setCallStateListener(this);

            prefs = getSharedPreferences(
                    "SpeakCallerName",
                    MODE_PRIVATE
            );

            new SharedPrefsHolder(this);
            getSharedPreferences("CallScreening", MODE_PRIVATE);

            // Bound to the looper of the thread running this callback; onRingingState reuses it if
            // it is still set and otherwise creates one on the main looper.
            handler = new Handler();

            AudioManager tempMan = (AudioManager) getSystemService(AUDIO_SERVICE);

        }
        // Reached with or without a handle; a default-built response neither disallows, rejects
        // nor silences, so every call proceeds.
        respondToCall(details, new CallResponse.Builder().build());

    }

    @Override
    public void onIdleState(boolean idle) {
        if(idle) {
            Log.d("GSMSTATUS", "Idle : " + callerNumber);
            isRinging = false;

            // removeCallbacksAndMessages(null) drops every pending runnable, so an announcement
            // still inside its 1200 ms delay never fires after the call ends.
            if(handler != null) {
                handler.removeCallbacks(null);
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // Turn the SMS announcer back on if any of its announcements is enabled
            if(prefs.getBoolean("whatsAppSenderName",false) || prefs.getBoolean("whatsAppMessageContent",false)
                    || prefs.getBoolean("sms",false) || prefs.getBoolean("smscontent",false)
                    || prefs.getBoolean("isBatteryAnnounce",false)) {
                prefs.edit().putBoolean("isEnabled",true).apply();
            }

            // A call that was answered has already been handled in the off-hook state
            if(!offHookSeen) {
                if (settingsProvider.get().isColorCallEnabled()) {
                    isRinging = false;

                    JzzGifModel model = new JzzGifModel();
                    model.setActive(true);
                    EventBus.getDefault().post(model);

                    // The foreground starter gets its start=false intent only when it is already
                    // running, so an unanswered call never launches it just to stop it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            && ServiceUtils.isServiceRunning(ForeGroundStarter.class, this)) {

                        Intent intent = new Intent(this, ForeGroundStarter.class);
                        intent.putExtra("start",false);
                        startForegroundService(intent);
                    }
                    Log.d("PhoneStateListener", "Interface IDLE Line check");
                } else {
                    if(prefs.getBoolean("call",false) || prefs.getBoolean("flashAlertCaller",false)) {
                        if (ServiceUtils.isServiceRunning(TTS_Service.class, this)) {
                            stopService(new Intent(this, TTS_Service.class));
                        }
                    }
                }
            }

            // These resets run on every idle, so the next call starts with no off-hook seen, not
            // busy, no pending ring and no caller (a call Telecom screens without a number keeps
            // this listener).
            callerNumber = null;
            offHookSeen = false;
            ServiceUtils.serviceBusy = false;
            ringPending = false;
        }
    }

    @Override
    public void onOffhookState(boolean offhook) {
        offHookSeen = true;
        ServiceUtils.serviceBusy = true;

        if(ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class,this)) {

            prefs.edit().putBoolean("isEnabled",false).apply();
        }

        // Cancelling here stops an announcement that has not yet fired when the call is answered
        // within the delay.
        if(handler != null) {
            handler.removeCallbacks(null);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Same teardown as the unanswered idle path, except that the foreground starter is sent
        // start=false without first checking whether it is running.
        if(ringPending) {
            if (settingsProvider.get().isColorCallEnabled()) {

                isRinging = false;

                JzzGifModel model = new JzzGifModel();
                model.setActive(true);
                EventBus.getDefault().post(model);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    Intent intent = new Intent(this, ForeGroundStarter.class);
                    intent.putExtra("start",false);
                    startForegroundService(intent);
                }
                Log.d("PhoneStateListener", "Interface IDLE Line check");
            } else {
                if(prefs.getBoolean("call",false) || prefs.getBoolean("flashAlertCaller",false)) {
                    if (ServiceUtils.isServiceRunning(TTS_Service.class, this)) {
                        stopService(new Intent(this, TTS_Service.class));
                    }
                }
            }
        }

        // Posted on every off-hook, whether or not the call rang, and unlike the idle path it also
        // carries activityShouldFinish=true.
        JzzGifModel model = new JzzGifModel();
        model.setActive(true);
        model.setActivityShouldFinish(true);
        EventBus.getDefault().post(model);
    }

    @Override
    public void onRingingState(boolean ringing) {

        if(ringing){
            Log.d("GSMSTATUS","Ringing");

            // Only the first ringing event of a call passes; later ones find isRinging true and
            // schedule nothing until idle resets it.
            if (!isRinging) {
                isRinging = true;
                ringPending = true;
                offHookSeen = false;
                // Resetting these here lets a ring start cleanly as a new call even if no idle
                // event came after the previous one.
                ServiceUtils.serviceBusy = false;

                Log.d("TestingTTS", "isEnabled : " + prefs.getBoolean("call", false));

                // SMS announcements are paused while the phone rings, and idle turns them back on.
                if(ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class,this)) {
                    prefs.edit().putBoolean("isEnabled",false).apply();
                }

                if(handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }

                // Announce the caller after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("PhoneStateListener", "Inside Handler");
                        Log.d("TestingTTSService", "contactNumber : " + callerNumber);
                        Log.d("TestingTTSService", "isWhatsAppCall : " + ServiceUtils.isWhatsAppCall);

                        // callerNumber is read when the runnable fires, not when it is posted;
                        // empty numbers and calls flagged as WhatsApp produce no announcement.
                        if(callerNumber != null && !(callerNumber).equals("") && !ServiceUtils.isWhatsAppCall) {
                            String name = lookupContactName(MyCallScreeningService_jzz.this, callerNumber);

                            if(settingsProvider.get().isColorCallEnabled()){
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    Intent intent = new Intent(MyCallScreeningService_jzz.this, ForeGroundStarter.class);
                                    intent.putExtra("start",true);
                                    intent.putExtra("callingNumber",callerNumber);

                                    // callingName is added only when the lookup returned something
                                    // other than the number: a null cursor returns the number
                                    // itself, so nothing is added, while no match returns "Unknown
                                    // Number", which is sent as the name.
                                    if(!name.equals(callerNumber)){
                                        intent.putExtra("callingName",name);
                                    }

                                    startForegroundService(intent);

                                }
                            }else{
                                if(prefs.getBoolean("call",false) || prefs.getBoolean("flashAlertCaller",false))  {
                                    Intent intent = new Intent(MyCallScreeningService_jzz.this, TTS_Service.class);
                                    intent.putExtra("number", callerNumber);
                                    intent.putExtra("start", true);

                                    // Both service starts in this runnable happen only on API 28
                                    // and above; on older versions nothing is started.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                    {
                                        startForegroundService(intent);
                                    }
                                }
                            }
                        }
                    }
                }, 1200);
            }
        }
    }

    // Returns the contact's display name, the number itself if the lookup returns no cursor,
    // or "Unknown Number" if no contact matches
    public String lookupContactName(Context context,String number) {

        String contactName = null;
        Cursor cursor =null;
        try {
            // PhoneLookup's filter URI matches the number against stored phone numbers, and
            // Uri.encode keeps characters such as + or # from breaking the path.
            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID},
                    null, null, null);

            if(cursor == null)
                return number;
            else {
                if(cursor.moveToFirst()){
                    // Only the first matching row is used; column 0 is DISPLAY_NAME because of its
                    // place in the projection.
                    contactName = cursor.getString(0);
                    long id = cursor.getLong(1);
                }

                if(!cursor.isClosed())
                    cursor.close();

            }
        }catch(Exception e) {

            e.printStackTrace();
        }

        if(contactName != null){
            return contactName;
        }else{
            return "Unknown Number";
        }
    }


    /**
     * Set to null after each cancel, so the next ring creates a fresh one on the main looper.
     */
    Handler handler;
}
