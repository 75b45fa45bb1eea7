/*
 * Tests battery-full and battery-low announcements through the BatteryAlerts screen, the
 * JzzSMSAnnouncer_Service hub driven by an "events" extra, the reboot receiver, and
 * BatteryAnnounceService. Battery states are fed in as sticky ACTION_BATTERY_CHANGED broadcasts,
 * and the results are read from the TextToSpeech shadow's last spoken text and from the
 * "SpeakCallerName" preferences. Tests of BatteryAnnounceService call the engine's init listener
 * with SUCCESS themselves before reading what was spoken.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;

import com.miritra.callerid.name.sms.announcer.free.jzz_services.BatteryAnnounceService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzRebootReceiver;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.BatteryAlerts;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Battery full / battery low announcing: the settings screen, the O+ hub service, the below-O service. */
@RunWith(RobolectricTestRunner.class)
public class BatteryAnnounceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SpeakCallerName", 0);
        // Lets the TTS shadow report US English as available, so setting that language on an
        // engine is accepted.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Both flags are set true before every test because a test below switches each one off.
        AppFlags.whatsAppSpeakEnabled.set(true);
        AppFlags.batterySpeakEnabled.set(true);
    }

    /** The battery state Android broadcasts (sticky) on ACTION_BATTERY_CHANGED. */
    private void battery(int level, int status, int plugged) {
        // A scale of 100 makes the level a percentage, so level 15 with scale 100 is 15%.
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Sticky, so a receiver registered after this call, such as one set up by a service
        // created later, still gets the latest state.
        app.sendStickyBroadcast(i);
        // Delivers the broadcast to registered receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastSpoken() {
        // Null until some engine has been created, so lastSpoken() returns null then as well.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private CompoundButton sw(BatteryAlerts a, int id) {
        return a.findViewById(id);
    }

    /** Switches on the screen, the hub listens to the battery and speaks; off stops it. */
    @Test
    public void screenTurnsOnHubThatSpeaksFullAndLowAndOffStopsIt() {
        BatteryAlerts screen = Robolectric.buildActivity(BatteryAlerts.class).setup().get();
        // Turning the master switch on also turns battery-full on.
        sw(screen, R.id.batteryEnable).performClick();
        assertTrue(sw(screen, R.id.batteryfull).isChecked());
        sw(screen, R.id.batteryLow).performClick();
        assertTrue(prefs.getBoolean("isBatteryAnnounce", false));
        assertTrue(prefs.getBoolean("batteryFullSpeak", false));
        assertTrue(prefs.getBoolean("batteryLowSpeak", false));

        // The switch only records the start intent. The test builds the hub from it and runs
        // startCommand (flags 0, startId 1) so the hub starts listening.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("startBattery", start.getStringExtra("events"));
        ServiceController<JzzSMSAnnouncer_Service> hub =
                Robolectric.buildService(JzzSMSAnnouncer_Service.class, start).create().startCommand(0, 1);
        // 100%, full, on AC: the full message ends with "charger".
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("Battery fully charged. Please unplug your charger", lastSpoken());
        // 15%, discharging, unplugged: the low message.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("Battery low. Please connect your charger", lastSpoken());

        // Master off also clears the sub-switches, stores false, and sends the hub an events=stop
        // intent, delivered below as startId 2.
        sw(screen, R.id.batteryEnable).performClick();
        assertFalse(sw(screen, R.id.batteryLow).isChecked());
        assertFalse(prefs.getBoolean("isBatteryAnnounce", true));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop", stop.getStringExtra("events"));
        hub.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(hub.get()).isStoppedBySelf());
        // Cleared so that a null afterwards proves nothing more was spoken once the hub stopped.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertNull(lastSpoken());
    }

    /** After boot, the reboot receiver's start intent makes the hub speak full on USB. */
    @Test
    public void afterBootHubSpeaksFullOnUsb() {
        // Stored as if set before the reboot. The receiver is then called directly with
        // BOOT_COMPLETED, and the hub is built from the intent it started.
        prefs.edit().putBoolean("isBatteryAnnounce", true).putBoolean("batteryFullSpeak", true).apply();
        new JzzRebootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(JzzSMSAnnouncer_Service.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // USB instead of AC changes the last word of the full message from "charger" to "cable".
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Battery fully charged. Please unplug your cable", lastSpoken());
    }

    /** One sub-switch going off keeps the other speaking; low turning the master on leaves full off. */
    @Test
    public void subSwitchOffKeepsTheOtherOne() {
        BatteryAlerts screen = Robolectric.buildActivity(BatteryAlerts.class).setup().get();
        // Turning battery-low on alone switches the master on but leaves battery-full off, and
        // stores it as false.
        sw(screen, R.id.batteryLow).performClick();
        assertTrue(sw(screen, R.id.batteryEnable).isChecked());
        assertFalse(sw(screen, R.id.batteryfull).isChecked());
        assertFalse(prefs.getBoolean("batteryFullSpeak", true));

        // Battery-full on and then off again: the master stays on because low is still on.
        sw(screen, R.id.batteryfull).performClick();
        sw(screen, R.id.batteryfull).performClick();
        assertTrue(sw(screen, R.id.batteryEnable).isChecked());
        assertTrue(prefs.getBoolean("isBatteryAnnounce", false));

        // When the last sub-switch goes off, the master goes off and false is stored.
        sw(screen, R.id.batteryLow).performClick();
        assertFalse(sw(screen, R.id.batteryEnable).isChecked());
        assertFalse(prefs.getBoolean("isBatteryAnnounce", true));
    }

    /** Silent needs do-not-disturb access (dialog, settings screen, stored once granted); vibrate is stored. */
    @Test
    public void silentAsksForDndAccessAndVibrateIsStored() {
        BatteryAlerts screen = Robolectric.buildActivity(BatteryAlerts.class).setup().get();
        sw(screen, R.id.announce_vibrate_mode_sms).performClick();
        assertTrue(prefs.getBoolean("AnnouncewhileVibrateModeBat", false));

        // Without notification-policy access, the silent switch shows a dialog instead of storing
        // the choice. Its positive button opens the policy access settings screen.
        sw(screen, R.id.silent_mode_announce_sms).performClick();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        // Nothing is stored while access is still missing.
        assertFalse(prefs.getBoolean("AnnouncewhileSilentModeBat", false));

        // Once access is granted, 600 ms of looper time is enough for the screen's delayed check
        // to notice it and store the choice, with no further clicks.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(prefs.getBoolean("AnnouncewhileSilentModeBat", false));
    }

    /** Below O, BatteryAnnounceService speaks low; plugging in (no extras) says nothing; the in-call flag is batterySpeakEnabled. */
    @Test
    public void belowOServiceSpeaksLowButNotOnPlugInOrDuringCall() {
        prefs.edit().putBoolean("isBatteryAnnounce", true).putBoolean("batteryLowSpeak", true).apply();
        ServiceController<BatteryAnnounceService> service =
                Robolectric.buildService(BatteryAnnounceService.class).create().startCommand(0, 1);

        // ACTION_POWER_CONNECTED carries no battery extras, and no engine is created for it at
        // all.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // Turning this flag off does not silence battery speech: the next low state is still
        // spoken.
        AppFlags.whatsAppSpeakEnabled.set(false);
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // A new engine is made for the event, and it speaks only after onInit(SUCCESS) is called.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Battery low. Please connect your charger", shadowOf(tts).getLastSpokenText());

        // With batterySpeakEnabled off, an engine is still created for 14%, but it says nothing.
        AppFlags.batterySpeakEnabled.set(false);
        battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(tts).getLastSpokenText());
        service.destroy();
    }

    /** Below O: a new event replaces the engine; the volume goes back after speaking (also after a first unannounced state) and when silent mode keeps it quiet. */
    @Test
    public void belowOServicePutsTheMediaVolumeBack() {
        prefs.edit().putBoolean("isBatteryAnnounce", true).putBoolean("batteryLowSpeak", true).apply();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Media volume 5 is the value the service must put back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Broadcast before the service exists, so 50% is the first state the service sees. It is
        // not announced, and the volume must still be 5 afterwards.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        ServiceController<BatteryAnnounceService> service =
                Robolectric.buildService(BatteryAnnounceService.class).create();

        battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A new state while the 16% engine is still pending shuts that engine down and creates
        // another.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertTrue(shadowOf(first).isShutdown());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery low. Please connect your charger", shadowOf(tts).getLastSpokenText());
        // After speaking, the media volume is back at 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // In silent ringer mode, the 14% engine says nothing, the volume stays at 5, and the
        // engine is shut down.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shadowOf(tts).isShutdown());
        service.destroy();
    }
}
