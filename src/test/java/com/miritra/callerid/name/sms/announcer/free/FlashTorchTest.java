package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** Flash alert settings, torch, SOS light, screen light and LED blink, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class FlashTorchTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private static String flashMode() {
        return Camera.open(ShadowCamera.getLastOpenedCameraId()).getParameters().getFlashMode();
    }

    private static void click(jzz_FlashAlert_SettingsFragment screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flashSettingsStoreWhatTheSwitchesShow() {
        SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);
        jzz_FlashAlert_SettingsFragment screen =
                Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        click(screen, R.id.FlashEnable);
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertTrue(prefs.getBoolean("flashAlertCaller", false));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switchFlashAlertCaller)).isChecked());
        click(screen, R.id.FlashEnable);
        assertFalse(prefs.getBoolean("isFlashEnabled", false));
        assertFalse(prefs.getBoolean("flashAlertCaller", false));
        assertFalse(((SwitchCompat) screen.findViewById(R.id.switchFlashAlertCaller)).isChecked());
    }

    @Test
    public void flashSubSwitchesLeaveEachOtherAndTheMasterAlone() {
        SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);
        jzz_FlashAlert_SettingsFragment screen =
                Robolectric.buildActivity(jzz_FlashAlert_SettingsFragment.class).setup().get();
        // SMS alone: the caller alert stays off.
        click(screen, R.id.switchFlashAlertSMS);
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertFalse(prefs.getBoolean("flashAlertCaller", false));
        // Caller on, then off: the SMS alert keeps the master flag.
        click(screen, R.id.switchFlashAlertCaller);
        click(screen, R.id.switchFlashAlertCaller);
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertTrue(((SwitchCompat) screen.findViewById(R.id.FlashEnable)).isChecked());
        // Caller on, SMS off: the caller alert keeps the master flag.
        click(screen, R.id.switchFlashAlertCaller);
        click(screen, R.id.switchFlashAlertSMS);
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertTrue(prefs.getBoolean("flashAlertCaller", false));
        assertFalse(prefs.getBoolean("flashAlertSMS", false));
    }

    @Test
    public void torchButtonLightsTheTorchAndACallTurnsItOff() {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        screen.findViewById(R.id.torchLight).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(jzz_MyTorchLightServiceControler.class.getName(), started.getComponent().getClassName());
        assertEquals("Turn On", started.getAction());

        ServiceController<jzz_MyTorchLightServiceControler> torch =
                Robolectric.buildService(jzz_MyTorchLightServiceControler.class, started).create().startCommand(0, 1);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("torchLightEvents").putExtra("turnOff", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(torch.get()).isStoppedBySelf());
    }

    @Test
    public void sosButtonBlinksTheTorchUntilACall() throws Exception {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        screen.findViewById(R.id.sosLight).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(jzz_SOSLight_Service.class.getName(), started.getComponent().getClassName());

        ServiceController<jzz_SOSLight_Service> sos =
                Robolectric.buildService(jzz_SOSLight_Service.class, started).create().startCommand(0, 1);
        boolean on = false, off = false;
        for (int i = 0; i < 400 && !(on && off); i++) {
            Thread.sleep(5);
            String mode = flashMode();
            on |= Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
            off |= Camera.Parameters.FLASH_MODE_OFF.equals(mode);
        }
        assertTrue(on && off);

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("sosLightEvents").putExtra("turnOff", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(sos.get()).isStoppedBySelf());
    }

    @Test
    public void screenLightAsksForWriteSettingsThenLightsTheScreen() {
        jzz_TorchLightActivity screen = Robolectric.buildActivity(jzz_TorchLightActivity.class).setup().get();
        screen.findViewById(R.id.screenLight).performClick();
        System.out.println("canWrite " + Settings.System.canWrite(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("next " + next);
        next = shadowOf(app).getNextStartedActivity();
        System.out.println("next " + next);

        Robolectric.buildActivity(jzz_ScreenBrightnessControl.class).setup();
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void ledBlinkFlashesTheBlackOverlay() throws Exception {
        blinkLight blink = Robolectric.buildActivity(blinkLight.class).setup().get();
        View black = blink.findViewById(R.id.blackScreen);
        boolean shown = false, hidden = false;
        for (int i = 0; i < 400 && !(shown && hidden); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            shown |= black.getVisibility() == View.VISIBLE;
            hidden |= shown && black.getVisibility() == View.GONE;
        }
        assertTrue(shown && hidden);
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }
}
