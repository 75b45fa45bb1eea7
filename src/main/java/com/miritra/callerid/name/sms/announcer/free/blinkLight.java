package com.miritra.callerid.name.sms.announcer.free;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Full-screen activity that flashes by toggling a black overlay from a background thread, and
 * raises screen brightness while it is in the foreground.
 */
public class blinkLight extends androidx.appcompat.app.AppCompatActivity {

    private boolean running = true;

    boolean lightOn = false;

    /**
     * show=true makes the overlay GONE and show=false makes it VISIBLE. The change is posted with
     * runOnUiThread because the caller is BlinkThread, and views may only be touched on the UI
     * thread.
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
        /**
         * 9000 cycles of two toggles each gives 18000 toggles. With 17999 sleeps of 60 ms, that is
         * about 1080 seconds, or roughly 18 minutes.
         */
        int cycles = 9000;
        int delayMs = 60;

        @Override
        public void run() {
            try {
                int timeRun = cycles * 2;

                while (timeRun > 0) {

                    // Once running is false, each pass only decrements timeRun without sleeping,
                    // so the loop ends almost at once after onDestroy.
                    if (running) {
                        updateBlackScreen(lightOn);
                        // lightOn is read and flipped only on this thread. The first call passes
                        // false, so the overlay is shown first.
                        lightOn = !lightOn;
                        // There is no sleep after the last toggle, so the thread exits straight
                        // away.
                        if (timeRun != 1)
                            Thread.sleep(delayMs);
                    }
                    timeRun--;
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches to manual mode first so that the brightness value written next is the one applied.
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
     * system settings, and otherwise silently skips.
     */
    public void setBrightness(int brightness) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        brightness
                );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.jzz_torch_screen);

        try {

            new BlinkThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Only stops the toggling. The thread is not interrupted and finishes its remaining loop
        // passes without sleeping.
        running = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Brightness is on a 0–255 scale. Unlike the pre-M branch, the API 23+ path does not
            // switch to manual mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setBrightness(140);
            else {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 140);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // 255 is the top of the 0–255 brightness scale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setBrightness(255);
            else setLegacyBrightness(255);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
