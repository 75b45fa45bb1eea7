/*
 * Shows a splash layout and, 4800 ms after each resume, calls openNextScreen through a Handler.
 * onPause and onBackPressed cancel the pending call and set paused, so leaving and returning
 * restarts the full wait. openNextScreen asks InterstitialAdHelper to show an ad while not paused,
 * and otherwise opens ActivityHome_jzz and finishes.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.InterstitialAdHelper;

public class SplashDo extends AppCompatActivity {
    boolean paused = false;
    Handler handler;
    Runnable navigateRunnable;
    private void openNextScreen() {
        // Checked when the delayed call runs; the ad step runs only while paused is false.
        if (!paused) {
            InterstitialAdHelper.helper.showAd(this);

        } else {
            Intent home_intent = new Intent(this, ActivityHome_jzz.class);
            startActivity(home_intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        if(handler!=null){
            handler.removeCallbacks(navigateRunnable);
        }
        paused=true;
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jzz_splash_screen);

        getSharedPreferences("first", MODE_PRIVATE);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(handler!=null){
            handler.removeCallbacks(navigateRunnable);
        }
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
        // Each resume makes a new runnable and stores it in the field, so removeCallbacks in
        // onPause cancels the latest post.
        navigateRunnable =  () -> openNextScreen();
        handler.postDelayed(navigateRunnable,4800);
    }
}
