/*
 * Feeds SMS and messaging-app notifications into the notification listener and checks what the
 * announcer service (the "hub") speaks through the shadow text-to-speech engine. Each test enables
 * announcers by writing flags to the shared preference file, starts the hub with its engine ready,
 * then posts notifications and moves the main looper's clock to release delayed speech. Ringer
 * mode, audio mode, the default SMS app and sticky battery broadcasts stand in for phone state.
 * The hub is held in a field so that tearDown destroys it after every test that started it.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzNotificationListnerService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzRebootReceiver;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.utils.ServiceUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** SMS and WhatsApp notifications as the listener receives them, spoken by the hub (API 26+). */
@RunWith(RobolectricTestRunner.class)
public class MessageAnnounceTest {
    /**
     * setUp makes this package the default SMS app, so notifications posted under it take the SMS
     * path.
     */
    static final String SMS_APP = "com.google.android.apps.messaging";
    App app;
    SharedPreferences prefs;
    AudioManager audio;
    /**
     * Set by startHub and destroyed in tearDown; a test that destroys the hub itself sets this to
     * null.
     */
    ServiceController<JzzSMSAnnouncer_Service> hub;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each test starts in normal ringer mode; the silent-mode test switches it to silent
        // itself.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // A static flag, reset before each test so that no earlier value carries over.
        ServiceUtils.inCall = false;
    }

    @After
    public void tearDown() {
        // The hub's local receiver would otherwise outlive the test.
        if (hub != null) hub.destroy();
    }

    /**
     * Builds a posted notification with the given ticker, title and text on channel "c", with id 1
     * and post time 0, for the current user. The Notification.Builder constructor that takes a
     * channel needs API 26.
     */
    public static StatusBarNotification posted(Context c, String pkg, String ticker, String title, String text) {
        Notification n = new Notification.Builder(c, "c").setTicker(ticker)
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    /**
     * The shadow engine never calls its init listener itself, so this reports SUCCESS by hand; the
     * returned shadow records the spoken text.
     */
    public static ShadowTextToSpeech ready(TextToSpeech tts) {
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    public static void idle(long ms) {
        // Moves the paused main looper's clock forward, so speech that was posted with a delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the hub, as ActivityManager reports it to the listener, with its engine ready. */
    private ShadowTextToSpeech startHub() {
        // The hub is listed as running in ActivityManager's service list, which is where the
        // listener is given the hub's state.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, JzzSMSAnnouncer_Service.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        // Only create() runs here, with no start command, so the engine made in onCreate is the
        // newest engine instance.
        hub = Robolectric.buildService(JzzSMSAnnouncer_Service.class).create();
        return ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private JzzNotificationListnerService listener() {
        // A new listener is created on each call; tests that post twice keep one instance.
        return Robolectric.buildService(JzzNotificationListnerService.class).create().get();
    }

    @Test
    public void smsWithEmptyBodySpeaksSpelledSenderWithPrefixBlinksTorchAndHubStops() throws Exception {
        prefs.edit().putBoolean("sms", true).putString("prefixTextSms", "Hey ")
                .putBoolean("flashAlertSMS", true).apply();
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera is registered so the torch can be switched; the callback records each torch
        // state the hub sets.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        List<Boolean> torch = new CopyOnWriteArrayList<>();
        camera.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(on);
            }
        }, null);
        ShadowTextToSpeech tts = startHub();

        // The ticker has a sender before the colon and the body is empty, so only the sender is
        // spoken. The digits of "5551234" are spaced out as "5 5 5 1 2 3 4", and the "Hey " prefix
        // goes in front of "You have a message from".
        listener().onNotificationPosted(posted(app, SMS_APP, "5551234: ", "5551234", ""));
        // 600 ms is enough to run the hub's delayed speech.
        idle(600);

        assertEquals("Hey You have a message from 5 5 5 1 2 3 4", tts.getLastSpokenText());
        // The torch callback may come from another thread, hence the thread-safe list and a poll
        // of up to 1000 × 20 ms, that is 20 s.
        for (int i = 0; i < 1000 && !torch.contains(true); i++) Thread.sleep(20);
        assertTrue(torch.contains(true));
        // A start command carrying the "stop" event makes the hub stop itself.
        hub.withIntent(new Intent().putExtra("events", "stop")).startCommand(0, 1);
        assertTrue(shadowOf(hub.get()).isStoppedBySelf());
    }

    @Test
    public void contentOnlySmsInSilentModeWaitsFiveSecondsAndIsRepeatedThreeTimes() {
        prefs.edit().putBoolean("smscontent", true).putBoolean("AnnouncewhileSilentModeSms", true)
                .putBoolean("AnnounceDelaySms", true).putBoolean("AnnounceRepeatSms", true)
                .putInt("SmsRepeatTimes", 3).apply();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ShadowTextToSpeech tts = startHub();

        listener().onNotificationPosted(posted(app, SMS_APP, "Alice: see you", "Alice", "see you"));
        // At 4900 ms nothing is spoken yet; 100 ms more reaches the 5000 ms delay.
        idle(4900);
        assertTrue(tts.getSpokenTextList().isEmpty());
        idle(100);

        // SmsRepeatTimes 3 gives three identical announcements; the expected text has two spaces
        // before the body.
        assertEquals(Collections.nCopies(3, "You have a message and message is  see you"),
                tts.getSpokenTextList());
    }

    @Test
    public void smsWithoutColonInTickerOrWithTextLinesSpeaksTheTitle() {
        prefs.edit().putBoolean("sms", true).apply();
        ShadowTextToSpeech tts = startHub();
        JzzNotificationListnerService listener = listener();

        // The ticker has no colon, so the title "Alice" is spoken as the sender.
        listener.onNotificationPosted(posted(app, SMS_APP, "New message", "Alice", "see you"));
        idle(600);
        assertEquals("You have a message from Alice", tts.getLastSpokenText());

        // An inbox-style notification with text lines is still announced by its title.
        Notification inbox = new Notification.Builder(app, "c").setContentTitle("Dan")
                .setStyle(new Notification.InboxStyle().addLine("Dan: hi").addLine("Dan: see you")).build();
        // Posted with id 2, so it is a different notification from the first.
        listener.onNotificationPosted(new StatusBarNotification(SMS_APP, SMS_APP, 2, null, 0, 0, inbox, Process.myUserHandle(), null, 0));
        idle(600);
        assertEquals("You have a message from Dan", tts.getLastSpokenText());
    }

    @Test
    public void whatsAppMessageSpeaksTheSender() {
        prefs.edit().putBoolean("whatsAppSenderName", true).apply();
        ShadowTextToSpeech tts = startHub();

        listener().onNotificationPosted(posted(app, "com.whatsapp", "Message from Ann Lee", "Ann Lee", "hi"));
        idle(600);

        // The sender is spoken in lower case with its space removed: "Ann Lee" becomes "annlee".
        assertEquals("You have a new whatsApp message from annlee", tts.getLastSpokenText());
    }

    @Test
    public void secondWhatsAppMessageIsSpokenToo() {
        prefs.edit().putBoolean("whatsAppSenderName", true).apply();
        ShadowTextToSpeech tts = startHub();
        JzzNotificationListnerService listener = listener();

        listener.onNotificationPosted(posted(app, "com.whatsapp", "Message from Ann", "Ann", "hi"));
        idle(600);
        listener.onNotificationPosted(posted(app, "com.whatsapp", "Message from Bob", "Bob", "hey"));
        idle(600);

        // A second message from another sender is still announced, and it is the last text spoken.
        assertEquals("You have a new whatsApp message from bob", tts.getLastSpokenText());
    }

    @Test
    public void pendingWhatsAppMessageIsDroppedWhenTheHubStopsOrIsDestroyed() {
        prefs.edit().putBoolean("whatsAppSenderName", true).apply();
        ShadowTextToSpeech tts = startHub();

        listener().onNotificationPosted(posted(app, "com.whatsapp", "Message from Ann Lee", "Ann Lee", "hi"));
        // The "stop" event is broadcast on "messagesEvents" before the 600 ms delay ends, so the
        // pending announcement is dropped and nothing is spoken.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("messagesEvents").putExtra("events", "stop"));
        idle(600);
        assertTrue(tts.getSpokenTextList().isEmpty());

        listener().onNotificationPosted(posted(app, "com.whatsapp", "Message from Ann Lee", "Ann Lee", "hi"));
        // idle(0) runs only the work that is due now, so the message is pending when the hub is
        // destroyed; the test passes if nothing fails when the delay runs out afterwards.
        idle(0);
        hub.destroy();
        // Set to null so that tearDown does not destroy the hub a second time.
        hub = null;
        idle(600);
    }

    @Test
    public void whatsAppCallIsRepeatedWhileRingingAndStopsWhenAnswered() {
        prefs.edit().putBoolean("whatsAppMessageContent", true).apply();
        ShadowTextToSpeech tts = startHub();
        JzzNotificationListnerService listener = listener();

        // Ringtone mode marks the call as ringing; over 2400 ms the announcement is spoken twice.
        audio.setMode(AudioManager.MODE_RINGTONE);
        listener.onNotificationPosted(posted(app, "com.whatsapp", null, "+1 555 0100", "Incoming voice call"));
        idle(2400);
        assertEquals(Collections.nCopies(2, "+1 555 0100 is calling you"), tts.getSpokenTextList());

        // Communication mode together with an "Ongoing voice call" notification marks the call as
        // answered; 10 s more must add no announcements, so the count stays 2.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        listener.onNotificationPosted(posted(app, "com.whatsapp", null, "+1 555 0100", "Ongoing voice call"));
        idle(10000);
        assertEquals(2, tts.getSpokenTextList().size());
    }

    @Test
    public void batteryFullAfterAnsweredWhatsAppCallIsSpokenOnce() {
        prefs.edit().putBoolean("whatsAppMessageContent", true).putBoolean("isBatteryAnnounce", true)
                .putBoolean("batteryFullSpeak", true).apply();
        ShadowTextToSpeech tts = startHub();
        // The "startBattery" event makes the hub begin watching the battery.
        hub.withIntent(new Intent().putExtra("events", "startBattery")).startCommand(0, 1);

        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        listener().onNotificationPosted(posted(app, "com.whatsapp", null, "+1 555 0100", "Ongoing voice call"));
        idle(0);
        // A sticky ACTION_BATTERY_CHANGED broadcast with full status and AC power reaches any
        // receiver registered for it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle(2400);
        // The full-battery message is spoken exactly once, even though a call was answered just
        // before.
        assertEquals(Collections.singletonList("Battery fully charged. Please unplug your charger"),
                tts.getSpokenTextList());
    }

    @Test
    public void bootRestartsTheHubForEnabledAnnouncers() {
        prefs.edit().putBoolean("smscontent", true).apply();
        // The receiver is called directly with the boot action; with smscontent on, it should
        // start the hub.
        new JzzRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JzzSMSAnnouncer_Service.class.getName(), started.getComponent().getClassName());
        // No "events" extra means a plain start, not one of the event commands such as "stop".
        assertNull(started.getStringExtra("events"));
    }

    @Test
    public void listenerRecordsThatItRuns() {
        ServiceController<JzzNotificationListnerService> listener =
                Robolectric.buildService(JzzNotificationListnerService.class).create();
        // The listener writes its running flag to a second preference file as well as to the main
        // one.
        SharedPreferences flags = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("notiServiceRun", false));
        assertTrue(flags.getBoolean("notiServiceRun", false));

        // Destroying the listener sets the flag to false in both files; the default of true in the
        // reads makes sure false was actually written.
        listener.destroy();
        assertFalse(prefs.getBoolean("notiServiceRun", true));
        assertFalse(flags.getBoolean("notiServiceRun", true));
    }
}
