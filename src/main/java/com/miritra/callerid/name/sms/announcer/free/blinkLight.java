/*
 * Flashes the screen by showing and hiding a black overlay from a background thread, while holding
 * the display at full brightness. onCreate starts the thread. onResume saves the current system
 * brightness and mode and then forces level 255 in manual mode, and onPause writes the saved pair
 * back. The volatile running flag, cleared in onDestroy, stops the toggling and lets the thread
 * run out its remaining loop.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class blinkLight extends androidx.appcompat.app.AppCompatActivity {

    /**
     * volatile because onDestroy writes it on the main thread while BlinkThread reads it.
     */
    private volatile boolean running = true;

    /**
     * Starts false, so the first toggle makes the overlay VISIBLE; only BlinkThread changes it.
     */
    boolean lightOn = false;

    /** The user's level and mode, read on resume and written back on pause. */
    private int savedBrightness = 140;
    private int savedMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

    /**
     * show=true sets the overlay GONE and false sets it VISIBLE. The change is posted with
     * runOnUiThread because the caller is BlinkThread, not the main thread.
     */
    private void updateBlackScreen(boolean show) {

        final LinearLayout blackScreen = findViewById(R.id.blackScreen);
        Log.i("mainCaller","mainCaller: "+show);
        if (show)
        {
            Runnable uiRun = new Runnable() {


                @Override
                public void run() {
                    blackScreen.setVisibility(View.GONE);
                }
            };

            runOnUiThread(uiRun);
        }
        else
        {
            Runnable uiRun = new Runnable() {


                @Override
                public void run() {
                    blackScreen.setVisibility(View.VISIBLE);
                }
            };

            runOnUiThread(uiRun);

        }

    }

    // Toggles the black overlay on and off to make the screen flash.
    private class BlinkThread extends Thread {
        int cycles = 9000;
        int delayMs = 60;

        @Override
        public void run() {
            try {
                // 9000 cycles of two toggles each give 18000 toggles. With 60 ms between them and
                // no sleep after the last, a full run lasts 17999 × 60 = 1079940 ms, about 18
                // minutes.
                int timeRun = cycles * 2;

                while (timeRun > 0) {

                    // Once running is false, the loop keeps counting down without sleeping or
                    // toggling, so the thread ends almost at once.
                    if (running) {
                        updateBlackScreen(lightOn);
                        lightOn = !lightOn;
                        if (timeRun != 1)
                            Thread.sleep(delayMs);
                    }
                    timeRun--;
                }

            }catch (Exception e)
            {
                // An interruption during sleep lands here and ends the thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * Used below API 23, where no write-permission check is made; the mode is written first and
     * the level second.
     */
    private void setLegacyBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        Settings.System.putInt(getApplicationContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Below API 23 this does nothing. On API 23 and above it writes only when the app may change
     * system settings, and otherwise silently skips. The level is written before the mode; in
     * manual mode automatic brightness does not override it.
     */
    public void setBrightness(int brightness, int mode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        brightness
                );
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.jzz_torch_screen);

        try {

            // The thread starts once per creation; pausing does not stop it.
            new BlinkThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The user's level and mode read on resume are written back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setBrightness(savedBrightness, savedMode);
            else {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        savedMode);

                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The current values are read before 255 is written, so onPause can restore what the
            // user had; the field values serve as the fallback when a setting is missing.
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            savedMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            else setLegacyBrightness(255);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
