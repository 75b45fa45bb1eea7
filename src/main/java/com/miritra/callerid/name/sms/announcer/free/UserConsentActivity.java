/*
 * Entry activity that starts the ads SDK, logging each mediation adapter's status, preloads an
 * interstitial, and opens SplashDo before finishing itself. onCreate carries on after finish(). It
 * inflates the consent layout and restarts the announcer services when any announce preference is
 * on. It also stores a media volume two steps below the music stream's maximum. Accepting the
 * terms clears "firstTimeInside" and opens SplashDo again. The privacy link opens a browser only
 * while a network is connected.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.BatteryAnnounceService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.SplashDo;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import dagger.Lazy;

import java.util.Map;

public class UserConsentActivity extends AppCompatActivity {

    TextView acceptTermsView;
    AudioManager audioManager;
    private SharedPreferences prefs;

    Lazy<AppSettings> appSettings;
    TextView privacyPolicyView;

    /**
     * Compares the class name with each running service and returns true on the first match. It
     * returns false when the manager is null or nothing matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when there is an active network and it reports being connected. A null
     * manager gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null){
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces light mode before any layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Injection has to happen before any injected field is used.
        App.fromActivity(this).getComponent().inject(this);

            prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
        InterstitialAdHelper.helper.loadAd(this);
        // finish() only marks the activity to close, so the rest of onCreate still runs on every
        // launch.
        startActivity(new Intent(this,SplashDo.class));
        finish();
        setContentView(R.layout.activity_userconsent);

        // Entered when any of the five announce flags is true. With battery announcing on, Android
        // O and later start JzzSMSAnnouncer_Service in the foreground with the "startBattery"
        // event, while older releases start BatteryAnnounceService directly.
        if (prefs.getBoolean("whatsAppSenderName",false)||prefs.getBoolean("whatsAppMessageContent",false)||prefs.getBoolean("sms",false)||
                prefs.getBoolean("smscontent",false)||prefs.getBoolean("isBatteryAnnounce",false)){
            if (prefs.getBoolean("isBatteryAnnounce",false)){
                if (!isServiceRunning(BatteryAnnounceService.class, UserConsentActivity.this)){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(new Intent(this, BatteryAnnounceService.class));
                    } else {
                        Intent batteryService = new Intent(this, JzzSMSAnnouncer_Service.class);
                        batteryService.putExtra("events","startBattery");
                        startForegroundService(batteryService);
                    }
                }
            }
            else {
                // Without battery announcing, the main service is started in the foreground only
                // on O and later, and nothing starts on older releases. The running check still
                // looks for BatteryAnnounceService.
                if (!isServiceRunning(BatteryAnnounceService.class, UserConsentActivity.this)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent mainServiceForeground = new Intent(this, JzzSMSAnnouncer_Service.class);
                        startForegroundService(mainServiceForeground);
                    }
                }
            }
        }


        acceptTermsView = findViewById(R.id.acceptTerms);
        privacyPolicyView = findViewById(R.id.privacyPolicyText) ;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Overwritten on each launch. For example, a maximum of 15 stores 13.
        prefs.edit().putInt("mediaVolume",(maxVolume-2)).apply();

        // Preloads another interstitial and marks the first visit as done before moving on to
        // SplashDo.
        acceptTermsView.setOnClickListener(view -> {
            InterstitialAdHelper.helper.loadAd(UserConsentActivity.this);
            prefs.edit().putBoolean("firstTimeInside",false).apply();
            startActivity(new Intent(this,SplashDo.class));
            finish();

        });
        privacyPolicyView.setOnClickListener(view -> {

            // Offline, only a toast is shown. If no app can handle the link, the exception is
            // logged and nothing opens.
            if (isNetworkAvailable()){
              try {
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacypolicy.html"));
                  startActivity(browserIntent);
              } catch (ActivityNotFoundException e) {
                  e.printStackTrace();
              }
          }
            else {
              Toast.makeText(getApplicationContext(),"No internet available",Toast.LENGTH_SHORT).show();
          }
        });
    }

}
