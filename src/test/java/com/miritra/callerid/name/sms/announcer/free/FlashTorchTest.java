/*
 * Drives the flash alert settings screen, the torch screen and the services they start under
 * Robolectric. Each test checks what a tap leaves behind: stored preferences, switch states,
 * icons, started service intents, the camera's flash mode and the system brightness settings.
 * Before every test the "SpeakCallerName" preferences are opened and the camera permission is
 * granted. Clicks are followed by an idle of the paused main looper, so posted work runs before
 * any assert. The torch and SOS tests start the service themselves from the recorded intent, then
 * fake a ringing call to see the service stop itself.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_MyTorchLightServiceControler;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_SOSLight_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_ScreenBrightnessControl;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_FlashAlert_SettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_TorchLightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Flash alert settings, torch, SOS light, screen light and LED blink, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class FlashTorchTest {
    private Application app;
    /**
     * Read back after each tap to check which flags the screen stored; the keys asserted here are
     * the ones the screens write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SpeakCallerName", 0);
        // Granted up front so the flash screen shows its stored switches; the first test denies it
        // and grants it again to see the switches hide and come back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the camera id the code under test opened last and reads its flash mode; the tests rely
     * on this handle reporting the mode the service set.
     */
    private static String flashMode() {
        return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode();
    }

    /**
     * Runs every task queued on the paused main looper, so work posted by a click or a broadcast
     * finishes before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * The view must be a SwitchCompat, or the cast throws ClassCastException.
     */
    private static boolean checked(android.app.Activity screen, int id) {
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, so an icon swap
     * can be compared with R.drawable ids.
     */
    private static int icon(android.app.Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Replaces the activity manager's running-service list with exactly the given classes; calling
     * it with no classes reports nothing running.
     */
    private void showRunning(Class<?>... services) {
        java.util.List<ActivityManager.RunningServiceInfo> list = new java.util.ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** A call rings while the given light service runs. */
    private void ring(Class<?> running) {
        showRunning(running);
        // Delivers the ringing phone-state broadcast straight to the receiver, with the chosen
        // service reported as running.
        new JzzIncomingCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
    }

    @Test
    public void flashMasterSwitchStoresTheCallerAlertAndNeedsTheCamera() {
        jzz_FlashAlert_SettingsFragment screen =
                Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        // One tap on the master switch turns on both the master flag and the caller alert.
        click(screen, R.id.FlashEnable);
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertTrue(prefs.getBoolean("flashAlertCaller", false));
        assertTrue(checked(screen, R.id.switchFlashAlertCaller));

        // With the camera denied, a fresh screen shows both switches off, yet the stored caller
        // flag is left as it was.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        assertFalse(checked(screen, R.id.FlashEnable) || checked(screen, R.id.switchFlashAlertCaller));
        assertTrue(prefs.getBoolean("flashAlertCaller", false));

        // Granting the camera again makes a fresh screen show both stored switches on; tapping the
        // master then clears both flags and the caller switch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        assertTrue(checked(screen, R.id.FlashEnable) && checked(screen, R.id.switchFlashAlertCaller));
        click(screen, R.id.FlashEnable);
        assertFalse(prefs.getBoolean("isFlashEnabled", false) || prefs.getBoolean("flashAlertCaller", false));
        assertFalse(checked(screen, R.id.switchFlashAlertCaller));
    }

    @Test
    public void flashSubSwitchesLeaveEachOtherAndTheMasterAlone() {
        jzz_FlashAlert_SettingsFragment screen =
                Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        // SMS alone: the caller alert stays off.
        click(screen, R.id.switchFlashAlertSMS);
        assertTrue(prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertSMS", false));
        assertFalse(prefs.getBoolean("flashAlertCaller", false));
        // Caller on, then off: the SMS alert keeps the master flag.
        click(screen, R.id.switchFlashAlertCaller);
        click(screen, R.id.switchFlashAlertCaller);
        assertTrue(prefs.getBoolean("isFlashEnabled", false) && checked(screen, R.id.FlashEnable));
        // Caller on, SMS off: the caller alert keeps the master flag.
        click(screen, R.id.switchFlashAlertCaller);
        click(screen, R.id.switchFlashAlertSMS);
        assertTrue(prefs.getBoolean("isFlashEnabled", false) && prefs.getBoolean("flashAlertCaller", false));
        assertFalse(prefs.getBoolean("flashAlertSMS", false));
    }

    @Test
    public void torchButtonLightsTheTorchAndACallTurnsItOff() {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        // The tap swaps the torch icon to on and records a "Turn On" start of the torch service;
        // Robolectric only records the start, so the test builds the service itself below.
        click(screen, R.id.torchLight);
        assertEquals(R.drawable.power_on, icon(screen, R.id.torchLight));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(jzz_MyTorchLightServiceControler.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());

        ServiceController<jzz_MyTorchLightServiceControler> torch =
                Robolectric.buildService(jzz_MyTorchLightServiceControler.class, started).create().startCommand(0, 1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // The camera field is read before the ring, so its release can still be checked after
        // destroy.
        Camera camera = ReflectionHelpers.getField(torch.get(), "camera");

        ring(jzz_MyTorchLightServiceControler.class);
        // The ring must make the service call stopSelf; Robolectric does not destroy it, so the
        // test destroys it and then expects the camera to be released.
        assertTrue(shadowOf(torch.get()).isStoppedBySelf());
        torch.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void sosButtonStopsTheTorchFirstThenBlinksUntilACall() throws Exception {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        click(screen, R.id.torchLight);
        // Clears the torch's own start from the first tap, so the next recorded start is the one
        // caused by the SOS tap.
        shadowOf(app).clearStartedServices();
        showRunning(jzz_MyTorchLightServiceControler.class);
        // With the torch reported running, the SOS tap only stops it: the torch icon goes off, one
        // "Turn Off" start is recorded, and nothing else has started yet.
        click(screen, R.id.sosLight);
        assertEquals(R.drawable.power_off, icon(screen, R.id.torchLight));
        assertEquals("Turn Off", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        // Once the torch is no longer listed as running, one second of looper time must be enough
        // for the SOS icon to turn on and for a "Turn On" start of the SOS service to be recorded.
        showRunning();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(R.drawable.sos_on, icon(screen, R.id.sosLight));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(jzz_SOSLight_Service.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());

        ServiceController<jzz_SOSLight_Service> sos =
                Robolectric.buildService(jzz_SOSLight_Service.class, started).create().startCommand(0, 1);
        // Polls up to 4000 times with 5 ms real sleeps, at most about 20 s, and stops as soon as
        // the flash has been seen both on and off.
        boolean on = false, off = false;
        for (int i = 0; i < 4000 && !(on && off); i++) {
            Thread.sleep(5);
            on |= Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode());
            off |= Camera.Parameters.FLASH_MODE_OFF.equals(flashMode());
        }
        assertTrue(on && off);
        // The CPU stays awake while the flash blinks.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Ringing while the SOS service is listed as running must make it stop itself.
        ring(jzz_SOSLight_Service.class);
        assertTrue(shadowOf(sos.get()).isStoppedBySelf());
        sos.destroy();
    }

    @Test
    public void screenLightAsksForWriteSettingsThenLightsTheScreen() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // The write-settings app-op is set to errored, so the screen light tap finds no
        // permission.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        // Without the permission, the tap only opens the system write-settings screen and starts
        // nothing else.
        click(screen, R.id.screenLight);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Within half a second of looper time after the op is allowed, the torch screen starts the
        // brightness screen and a fresh copy of itself, then finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Newest first: the brightness screen on top of a fresh torch screen.
        assertEquals(jzz_ScreenBrightnessControl.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(jzz_TorchLightActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The user's own setting, 100 in automatic mode, must come back once the light screen
        // pauses.
        userBrightness(100, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<jzz_ScreenBrightnessControl> light =
                Robolectric.buildActivity(jzz_ScreenBrightnessControl.class).setup();
        // Setting up the brightness screen forces full brightness, 255, in manual mode.
        assertBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        light.pause();
        assertBrightness(100, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    private void userBrightness(int level, int mode) {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    private void assertBrightness(int level, int mode) {
        // The default of -1 makes a setting that was never written fail the assert rather than
        // pass.
        assertEquals(level, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(mode, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void ledBlinkButtonFlashesTheBlackOverlay() throws Exception {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        // The LED blink button opens the blinkLight activity.
        click(screen, R.id.led_blink);
        assertEquals(blinkLight.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        userBrightness(100, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ActivityController<blinkLight> blink = Robolectric.buildActivity(blinkLight.class).setup();
        View black = blink.get().findViewById(R.id.blackScreen);
        boolean shown = false, hidden = false;
        // Each pass sleeps 5 ms and idles the looper; hidden counts only after shown, so an
        // overlay that starts out GONE does not count as a blink.
        for (int i = 0; i < 4000 && !(shown && hidden); i++) {
            Thread.sleep(5);
            idle();
            shown |= black.getVisibility() == View.VISIBLE;
            hidden |= shown && black.getVisibility() == View.GONE;
        }
        assertTrue(shown && hidden);
        // While blinking the screen is at full manual brightness; tearing the activity down
        // restores 100 in automatic mode.
        assertBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        blink.pause().stop().destroy();
        assertBrightness(100, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
}
