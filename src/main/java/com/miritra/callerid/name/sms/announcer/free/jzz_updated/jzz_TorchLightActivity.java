/*
 * Presents a light control screen with a torch toggle, an SOS toggle, a screen-light button and a
 * blink button. The two toggles start the torch and SOS services with "Turn On" or "Turn Off"
 * actions. They keep torchOn and sosOn as the on-screen state, and switch one mode off before
 * turning the other on, repeating the click after one second. On API 23 and up, the screen-light
 * and blink buttons need the system write-settings permission. Without it they open the system
 * permission screen, store the wanted target in screenBrightnessPending and poll through handler
 * until the grant arrives.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.blinkLight;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_MyTorchLightServiceControler;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_SOSLight_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.jzz_ScreenBrightnessControl;

import java.util.List;

public class jzz_TorchLightActivity extends AppCompatActivity {

    /**
     * Mirror whether the torch and SOS services are on; both start false, and initViews sets them
     * true when a matching service is already running.
     */
    boolean torchOn = false;
    boolean sosOn = false;
    ImageView sosLightView;

    /**
     * Created in onCreate and shared by both permission-requesting buttons, the permission poll
     * and onDestroy.
     */
    private Handler handler;
    /**
     * Chooses what the permission poll opens once the grant arrives: true opens the brightness
     * screen, false the blink screen; the screen-light button sets it and the blink button clears
     * it.
     */
    boolean screenBrightnessPending = false;

    /**
     * Returns true if any running service reported by ActivityManager has exactly the class name
     * of cls; any exception while querying is logged and treated as not running.
     */
    private boolean isServiceRunning(Class<?> cls) {
        try {
            List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                if (cls.getName().equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void initViews() {
        ImageView torchLightView = findViewById(R.id.torchLight);
        sosLightView = findViewById(R.id.sosLight);
        ImageView screenLightView = findViewById(R.id.screenLight);
        Button blinkButton = findViewById(R.id.led_blink);


        try {
            // Restore the toggle icons and flags from the services' real state, so reopening the
            // screen while a light is still on shows it as on.
            if (isServiceRunning(jzz_MyTorchLightServiceControler.class)) {
                torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
                torchOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        try {
            if (isServiceRunning(jzz_SOSLight_Service.class)) {
                sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));
                sosOn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        torchLightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // SOS and torch exclude each other: a tap while SOS is on first stops SOS,
                    // then clicks this view again after 1000 ms so the torch toggle runs once the
                    // SOS service has had time to stop.
                    if (sosOn) {
                        sosOn = false;
                        sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                        startService(new Intent(jzz_TorchLightActivity.this, jzz_SOSLight_Service.class).setAction("Turn Off"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                torchLightView.callOnClick();
                            }
                        }, 1000);
                    }
                    // The torch toggles only when SOS is not listed as running; if the stop
                    // request above has not finished, this is skipped and the delayed click does
                    // the work, e.g. SOS on, a tap at 0 ms stops SOS, and the repeat at 1000 ms
                    // turns the torch on.
                    if (!isServiceRunning(jzz_SOSLight_Service.class)) {
                        if (torchOn) {
                            torchOn = false;
                            torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
                            startService(new Intent(jzz_TorchLightActivity.this, jzz_MyTorchLightServiceControler.class).setAction("Turn Off"));
                        } else {
                            startService(new Intent(jzz_TorchLightActivity.this, jzz_MyTorchLightServiceControler.class).setAction("Turn On"));
                            torchOn = true;
                            torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_on));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sosLightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Mirrors the torch listener: a tap while the torch is on stops it and clicks
                    // this view again after 1000 ms to start SOS.
                    if (torchOn) {
                        torchOn = false;
                        torchLightView.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
                        startService(new Intent(jzz_TorchLightActivity.this, jzz_MyTorchLightServiceControler.class).setAction("Turn Off"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sosLightView.callOnClick();
                            }
                        }, 1000);
                    }
                    // SOS changes state only once the torch service is no longer listed as
                    // running.
                    if (!isServiceRunning(jzz_MyTorchLightServiceControler.class)) {
                        if (sosOn) {
                            sosOn = false;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_off));
                            startService(new Intent(jzz_TorchLightActivity.this, jzz_SOSLight_Service.class).setAction("Turn Off"));
                        } else {
                            startService(new Intent(jzz_TorchLightActivity.this, jzz_SOSLight_Service.class).setAction("Turn On"));
                            sosOn = true;
                            sosLightView.setImageDrawable(getResources().getDrawable(R.drawable.sos_on));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        screenLightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Set before the permission check so that, after a grant, the poll knows to
                    // open the brightness screen.
                    screenBrightnessPending = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            // If don't have permission launch permission screen
                            if(handler != null) {
                                // Removing before posting keeps a single poll chain even when the
                                // buttons are tapped repeatedly.
                                handler.removeCallbacks(writeSettingsChecker);
                            }
                            if (handler != null) {
                                handler.post(writeSettingsChecker);
                            }
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            // NO_HISTORY keeps the settings screen out of the back stack once the
                            // user leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // write settings allowed, proceed.
                            startActivity(new Intent(jzz_TorchLightActivity.this, jzz_ScreenBrightnessControl.class));
                        }
                    } else {
                        // Below API 23 there is no canWrite check, so the brightness screen opens
                        // directly.
                        startActivity(new Intent(jzz_TorchLightActivity.this, jzz_ScreenBrightnessControl.class));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        blinkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Cleared so that a later grant makes the poll open the blink screen instead
                    // of the brightness screen.
                    screenBrightnessPending = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getApplicationContext())) {
                            // If don't have permission launch permission screen
                            if(handler != null) {
                                handler.removeCallbacks(writeSettingsChecker);
                            }
                            if (handler != null) {
                                handler.post(writeSettingsChecker);
                            }
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // write settings allowed, proceed.
                            startActivity(new Intent(jzz_TorchLightActivity.this, blinkLight.class));
                        }
                    } else {
                        startActivity(new Intent(jzz_TorchLightActivity.this, blinkLight.class));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        // handler must exist before initViews, because the button listeners skip the permission
        // poll while it is null.
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Stop any pending poll so it does not go on starting screens after this activity is
            // destroyed.
            handler.removeCallbacks(writeSettingsChecker);
        }
        screenBrightnessPending = false;
        super.onDestroy();
    }


    // Polls every 500 ms until the write-settings permission is granted, then opens the pending screen.
    private final Runnable writeSettingsChecker = new Runnable() {

        @Override
        public void run() {
            // Below API 23 the poll body does nothing and schedules nothing, so it ends after one
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    // On grant, a fresh instance of this screen is started first and the chosen
                    // target is started on top of it, then this instance finishes, so pressing
                    // back from the target returns to a torch screen.
                    startActivity(new Intent(jzz_TorchLightActivity.this, jzz_TorchLightActivity.class));
                    if (screenBrightnessPending) {
                        startActivity(new Intent(jzz_TorchLightActivity.this, jzz_ScreenBrightnessControl.class));
                        screenBrightnessPending = false;
                    } else {
                        startActivity(new Intent(jzz_TorchLightActivity.this, blinkLight.class));
                    }
                    finish();
                    // Drop any queued repeat so polling stops here.
                    handler.removeCallbacks(writeSettingsChecker);
                } else {
                    // Each run reschedules itself only while the permission is missing, so at most
                    // one run is queued at a time.
                    handler.postDelayed(writeSettingsChecker, 500);
                }
            }
        }
    };
}
