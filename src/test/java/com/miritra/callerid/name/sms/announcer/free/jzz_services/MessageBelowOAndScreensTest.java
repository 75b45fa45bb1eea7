/*
 * Robolectric tests cover how the notification listener hands message notifications to its SMS and
 * WhatsApp announcer fields on systems below O. They also cover how the SMS and WhatsApp settings
 * screens save their switches and start or stop the announcer service. Notifications come from
 * posted in MessageAnnounceTest, and what was said is read from the last shadow text-to-speech
 * engine after ready. setUp resets the static state the announcers read: the default SMS package,
 * an available US voice, the announce counter and both speak flags. Code that needs the below-O
 * path lowers Build.VERSION.SDK_INT and puts it back in a finally block, since that static field
 * outlives each test.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import static com.miritra.callerid.name.sms.announcer.free.MessageAnnounceTest.idle;
import static com.miritra.callerid.name.sms.announcer.free.MessageAnnounceTest.posted;
import static com.miritra.callerid.name.sms.announcer.free.MessageAnnounceTest.ready;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.AppFlags;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.HuaweiFinishActivity;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.WhatsAppSpeak;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_SmsSpeakSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** Below O the listener hands notifications to the announcer objects; the SMS and WhatsApp screens. */
@RunWith(RobolectricTestRunner.class)
public class MessageBelowOAndScreensTest {
    /**
     * Set in setUp from the Robolectric application.
     */
    App app;
    /**
     * The SpeakCallerName file, where the screens save their switches and from which the
     * announcers read them.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // Notifications here come from com.android.messaging, which this call makes the default
        // SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // Without an available US voice, the engine cannot take the default speaking locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // A static counter, cleared so announcements from an earlier test don't count here.
        HuawAnnounceService.announceCount = 0;
        // The flags are static and some tests turn them off, so each test starts with speaking
        // allowed.
        AppFlags.smsSpeakEnabled.set(true);
        AppFlags.whatsAppSpeakEnabled.set(true);
    }

    private JzzNotificationListnerService listener() {
        // The service is only created, not bound; the tests call its announcer fields directly.
        return Robolectric.buildService(JzzNotificationListnerService.class).create().get();
    }

    private String nextServiceEvent(Class<?> service) {
        // Pops the next start of any service and fails unless it is the given class. The events
        // extra is null for a plain start and "stop" for a stop.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return started.getStringExtra("events");
    }

    @Test
    public void belowOContentSmsWithEmptyBodyIsSpokenAndHuaweiFinishActivityWakesTheScreen() {
        // Sender switch off and content switch on: the spoken line must still carry the empty
        // body.
        prefs.edit().putBoolean("sms", false).putBoolean("smscontent", true).apply();
        JzzNotificationListnerService listener = listener();
        // The screen is reported off, which is what makes the announcer start the wake activity.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        listener.huawAnnouncer.handleNotification(listener,
                posted(app, "com.android.messaging", "Alice:", "Alice", ""));
        ShadowTextToSpeech tts = ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // With an empty body the line ends in "and message is " with nothing after it.
        assertEquals("You have a message from Alice and message is ", tts.getLastSpokenText());

        Intent wake = shadowOf(app).getNextStartedActivity();
        assertEquals(HuaweiFinishActivity.class.getName(), wake.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(HuaweiFinishActivity.class, wake).setup().get();
        // The wake activity turns the screen on and shows over the lock screen, then finishes
        // itself within the idled time.
        assertTrue(shadowOf(screen).getTurnScreenOn() && shadowOf(screen).getShowWhenLocked());
        idle(500);
        assertTrue(screen.isFinishing());
    }

    /** The announcer takes the SMS with a new engine, which speaks and finishes. */
    private String spokenSms(JzzNotificationListnerService listener, StatusBarNotification sbn) {
        // Each SMS must get a new engine, so the instance from before is kept for comparison.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        listener.huawAnnouncer.handleNotification(listener, sbn);
        assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowTextToSpeech tts = ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
        idle(100);
        // Null when the engine spoke nothing.
        return tts.getLastSpokenText();
    }

    @Test
    public void belowOSmsUnspokenInACallDoesNotBlockTheNextAndTickerlessSmsIsReadFromTheExtras() {
        // Sender on and content off: only the greeting and the sender are spoken.
        prefs.edit().putBoolean("sms", true).putBoolean("smscontent", false).apply();
        JzzNotificationListnerService listener = listener();
        AppFlags.smsSpeakEnabled.set(false);
        // With speaking blocked nothing is said. The next SMS, once speaking is allowed, is still
        // spoken, so the skipped one left nothing pending.
        assertEquals(null, spokenSms(listener, posted(app, "com.android.messaging", "Alice: hi", "Alice", "hi")));
        AppFlags.smsSpeakEnabled.set(true);
        assertEquals("You have a message from Bob",
                spokenSms(listener, posted(app, "com.android.messaging", "Bob: hey", "Bob", "hey")));

        // With a null ticker the sender comes from the notification extras.
        assertEquals("You have a message from Carol",
                spokenSms(listener, posted(app, "com.android.messaging", null, "Carol", "hi")));
        // An inbox-style SMS without a ticker; the sender still comes from the title.
        Notification inbox = new Notification.Builder(app, "c").setContentTitle("Dan")
                .setStyle(new Notification.InboxStyle().addLine("Dan: hi").addLine("Dan: see you")).build();
        // The public constructor arguments are package, op package, id 2, no tag, uid 0, pid 0,
        // the notification, this process's user, no override group key and post time 0.
        assertEquals("You have a message from Dan", spokenSms(listener, new StatusBarNotification(
                "com.android.messaging", "com.android.messaging", 2, null, 0, 0, inbox, Process.myUserHandle(), null, 0)));
    }

    @Test
    public void belowOWhatsAppMessageIsSpokenThroughTheListenersContext() {
        prefs.edit().putBoolean("whatsAppSenderName", true).apply();
        JzzNotificationListnerService listener = listener();
        StatusBarNotification sbn = posted(app, "com.whatsapp", "Message from Bob", "Bob", "hi");
        // SDK_INT is a static field. Lowering it to N_MR1 sends the announcer down its below-O
        // path, and the saved value is put back in finally so later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            listener.whatsAppAnnouncer.handleNotification(listener, sbn);
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The sender appears lowercased in the spoken line.
            assertEquals("You have a new whatsApp message from bob", ready(tts).getLastSpokenText());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Hands a WhatsApp ticker to the announcer below O; true when nothing was spoken and all was undone. */
    private boolean unspokenAndUndone(JzzNotificationListnerService listener, AudioManager audio, String ticker) {
        // Each notification must get a new engine.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        listener.whatsAppAnnouncer.handleNotification(listener, posted(app, "com.whatsapp", ticker, "Ann", "hi"));
        assertNotSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
        ShadowTextToSpeech tts = ready(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // True only when the engine spoke nothing, was shut down, and the music volume is back at
        // 3, the level set before.
        return tts.getLastSpokenText() == null && tts.isShutdown() && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3;
    }

    @Test
    public void belowOWhatsAppTickerLeftUnspokenRestoresTheVolumeAndLetsTheNextOneThrough() {
        prefs.edit().putBoolean("whatsAppSenderName", true).putBoolean("whatsAppMessageContent", false).apply();
        JzzNotificationListnerService listener = listener();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume 3 is the level that each skipped message must restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            AppFlags.whatsAppSpeakEnabled.set(false); // in a call
            assertTrue(unspokenAndUndone(listener, audio, "Message from Ann"));
            AppFlags.whatsAppSpeakEnabled.set(true);
            assertTrue(unspokenAndUndone(listener, audio, "Missed call from Ann")); // calls switched off
            prefs.edit().putString("speakingLocale", "de").apply(); // no German voice
            assertTrue(unspokenAndUndone(listener, audio, "Message from Ann"));
            // Back on the available US voice, a further message is spoken, so none of the three
            // skipped ones left the announcer blocked.
            prefs.edit().putString("speakingLocale", "us").apply();

            listener.whatsAppAnnouncer.handleNotification(listener, posted(app, "com.whatsapp", "Message from Cy", "Cy", "hi"));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            assertEquals("You have a new whatsApp message from cy", ready(tts).getLastSpokenText());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void smsScreenSwitchesStartAndStopTheHubAndSaveTheSettings() {
        jzz_SmsSpeakSettingsFragment screen =
                Robolectric.buildActivity(jzz_SmsSpeakSettingsFragment.class).setup().get();
        idle(0); // the ad answers "no ad"
        // Turning on the sender switch and then the content switch each start the service with no
        // event, hence the two plain starts checked below.
        screen.findViewById(R.id.switchSmsSender).performClick();
        screen.findViewById(R.id.smscontent).performClick();
        assertTrue(prefs.getBoolean("sms", false) && prefs.getBoolean("smscontent", false));
        assertEquals(null, nextServiceEvent(JzzSMSAnnouncer_Service.class));
        assertEquals(null, nextServiceEvent(JzzSMSAnnouncer_Service.class));
        // Turning the sender off while content is still on starts nothing.
        screen.findViewById(R.id.switchSmsSender).performClick();
        assertEquals(null, shadowOf(app).getNextStartedService());
        // With both switches off, the service gets "stop".
        screen.findViewById(R.id.smscontent).performClick();
        assertFalse(prefs.getBoolean("sms", true) || prefs.getBoolean("smscontent", true));
        assertEquals("stop", nextServiceEvent(JzzSMSAnnouncer_Service.class));

        screen.findViewById(R.id.announce_vibrate_mode_sms).performClick();
        screen.findViewById(R.id.announce_delay_sms).performClick();
        // One click of the repeat control stores 3 repeats.
        screen.findViewById(R.id.announce_repeat_sms).performClick();
        assertTrue(prefs.getBoolean("AnnouncewhileVibrateModeSms", false) && prefs.getBoolean("AnnounceDelaySms", false));
        assertEquals(3, prefs.getInt("SmsRepeatTimes", 0));

        // Silent mode asks first, and the positive button opens the notification-policy access
        // settings.
        screen.findViewById(R.id.silent_mode_announce_sms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The silent-mode preference turns on only after access is granted and the looper has run.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        idle(500);
        assertTrue(prefs.getBoolean("AnnouncewhileSilentModeSms", false));

        ((EditText) screen.findViewById(R.id.prefix_ET_sms)).setText("Hello ");
        // The test button speaks the unsaved prefix in front of a sample line. Saving then stores
        // the prefix as typed, trailing space included.
        screen.findViewById(R.id.test_prefix_btn_sms).performClick();
        assertEquals("Hello You have a message from Example ",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        screen.findViewById(R.id.save_prefix_btn_sms).performClick();
        assertEquals("Hello ", prefs.getString("prefixTextSms", null));
    }

    @Test
    public void whatsAppScreenSwitchesStartAndStopTheHubAndSilentNeedsAccess() {
        WhatsAppSpeak screen = Robolectric.buildActivity(WhatsAppSpeak.class).setup().get();
        // The first click turns announcing on and starts the service with no event; the second
        // turns it off and sends "stop".
        screen.findViewById(R.id.whatsAppSenderName).performClick();
        assertEquals(null, nextServiceEvent(JzzSMSAnnouncer_Service.class));
        screen.findViewById(R.id.whatsAppSenderName).performClick();
        assertEquals("stop", nextServiceEvent(JzzSMSAnnouncer_Service.class));
        assertFalse(prefs.getBoolean("whatsAppSenderName", true));

        // The vibrate switch saves true.
        screen.findViewById(R.id.announce_vibrate_mode_whats).performClick();
        assertTrue(prefs.getBoolean("AnnouncewhileVibrateModeWhats", false));
        CompoundButton silent = screen.findViewById(R.id.silent_mode_announce_whats);
        // Turning silent mode on asks first; refusing leaves the switch unchecked and the
        // preference false.
        silent.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(silent.isChecked() || prefs.getBoolean("AnnouncewhileSilentModeWhats", false));
    }
}
