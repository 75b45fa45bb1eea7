package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen torch screen that sets the global system brightness to 255 in manual mode while
 * resumed, and gives back the user's earlier level and mode when paused.
 */
public class jzz_ScreenBrightnessControl extends AppCompatActivity {

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /** The user's level and mode, read on resume and written back on pause. */
    int savedBrightness = 140;
    int savedMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

    public jzz_ScreenBrightnessControl() {
    }

    /**
     * Acts only from API 23 and only when WRITE_SETTINGS has been granted; otherwise the call does
     * nothing. SCREEN_BRIGHTNESS takes 0 to 255. The level is written before the mode; in manual
     * mode automatic brightness does not override it.
     */
    public void setScreenBrightness(int brightness, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                // Get the content resolver
                ContentResolver cResolver = getApplicationContext().getContentResolver();

                // Apply the brightness change
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.miritra.callerid.name.sms.announcer.free.R.layout.jzz_torch_screen);

        // The wake lock exists only below API 23; on newer releases only the brightness settings are
        // changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, ":My Tag");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
            }
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setScreenBrightness(savedBrightness, savedMode);
            } else {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedMode);
                Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            savedMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setScreenBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                android.provider.Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                // Timeout of 10 × 60 × 1000 = 600000 ms; the lock lapses after ten minutes even if
                // the screen stays resumed, and onPause releases it sooner.
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
