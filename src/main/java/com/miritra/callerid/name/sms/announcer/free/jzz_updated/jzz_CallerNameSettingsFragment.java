/*
 * Settings screen for caller-name announcements, run as an activity. Each switch is loaded from
 * and written to the SharedPreferences file "SpeakCallerName", and the caller-announce switch also
 * copies its value into AppSettings. Turning announcements on needs the call-screening role on
 * Android 10+, or default-dialer status on Android 9, and has no such gate below 9. Speaking on
 * silent needs notification policy access, which is requested through a dialog that opens system
 * settings while silentModeCheckRunnable polls for the grant. A prefix text can be saved and
 * test-spoken through one of two TextToSpeech engines, and a native ad fills a template view or
 * falls back to a placeholder.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import java.util.Locale;

/**
 * onCreate injects dependencies, loads the ad and wires the views. onResume rebuilds textToSpeech
 * and re-checks the role and policy access, and onPause shuts textToSpeech down. onDestroy
 * releases the handlers, the dialog, the ad and callTextToSpeech.
 */
public class jzz_CallerNameSettingsFragment extends AppCompatActivity implements TextToSpeech.OnInitListener {
    EditText prefixEditText;
    Button testPrefixButton, savePrefixButton;
    SwitchCompat silentModeSwitch;
    /**
     * Injected in onCreate; get() hands out the AppSettings instance, and only the call switch
     * listener uses it here.
     */
    dagger.Lazy<AppSettings> appSettings;
    SwitchCompat callSwitch;
    NativeAd nativeAd;
    TemplateView templateView;
    TextView adPlaceholderText;
    /**
     * Set in onCreate before initViews, because the silent-switch listener, the polling runnable
     * and onResume all query policy access through it.
     */
    NotificationManager notificationManager;
    /**
     * Main-thread handler, created in onCreate, that runs silentModeCheckRunnable; onDestroy
     * clears its pending posts.
     */
    Handler silentCheckHandler;
    /**
     * Delays the Android 9+ test announcement until its engine has initialised; onDestroy clears
     * any pending run.
     */
    Handler announceHandler;
    Runnable announceRunnable;
    private SharedPreferences preferences;
    /**
     * Shared by every listener, and each one replaces it with a fresh edit() before writing.
     * onResume's pre-Marshmallow branch treats a non-null value as a sign that some edit has
     * already happened in this instance.
     */
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Built anew in each onResume with this activity as its init listener and shut down in
     * onPause; speakText uses it below Android 9.
     */
    private TextToSpeech textToSpeech;
    // Polls until notification policy access is granted, then restarts this screen.
    private final Runnable silentModeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    // Stored before the restart so that the new instance's initViews reads the
                    // switch as checked.
                    preferencesEditor.putBoolean("AnnouncewhileSilentMode", true).apply();
                    Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() ,
                            "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    silentModeSwitch.setChecked(true);
                    // Relaunches this screen and finishes the current one, so a fresh instance
                    // shows the granted state; the removeCallbacks after it ends the polling.
                    startActivity(new Intent(jzz_CallerNameSettingsFragment.this, jzz_CallerNameSettingsFragment.class));
                    finish();
                    silentCheckHandler.removeCallbacks(silentModeCheckRunnable);
                } else {
                    // Not granted yet, so check again in 500 ms. onPause does not stop this, so
                    // polling goes on while the user is in the system settings screen.
                    silentCheckHandler.postDelayed(this, 500);
                }
            }
        }
    };
    /**
     * Engine for the test announcement on Android 9 and above. speakText recreates it on every
     * tap, and onDestroy shuts it down.
     */
    private TextToSpeech callTextToSpeech;

    /**
     * Returns false below Marshmallow; otherwise compares this package name with the system's
     * default dialer package. Here it gates the announce switch only on Android 9, where the role
     * check is not used.
     */
    private boolean isDefaultDialer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
        return getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    /**
     * Sets the shown flag before building the dialog, so the automatic calls from the silent
     * switch and onResume happen once, while the help icon can reopen the guide at any time. Each
     * call builds a new dialog with a transparent background inset 20 pixels on every side and
     * stores it in mediaGuideDialog.
     */
    private void showMediaGuide() {
        preferences.edit().putBoolean("isMediaAlreadyShownCall", true).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_media_guide, null);
        builder.setView(view);
        Button dismissBtn = view.findViewById(R.id.btnDismiss);

        // Reads the field when clicked, so it closes whichever dialog mediaGuideDialog holds at
        // that moment.
        dismissBtn.setOnClickListener(v -> {
            if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
                mediaGuideDialog.dismiss();
            }
        });
        try {
            mediaGuideDialog = builder.create();
            if (mediaGuideDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                mediaGuideDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A newly created dialog is not showing yet, so it is shown. If create threw, the earlier
        // dialog, if there is one, is toggled instead.
        if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
            mediaGuideDialog.dismiss();
        } else if (mediaGuideDialog != null) {
            mediaGuideDialog.show();
        }
    }

    /**
     * Latest guide dialog; onDestroy dismisses it if it is still showing.
     */
    private AlertDialog mediaGuideDialog;

    /**
     * Turns the stored speakingLocale code into a Locale, and unknown codes fall back to US
     * English, so "es" gives Locale.US. A null code makes the string switch throw
     * NullPointerException, which onInit catches.
     */
    private Locale localeFromCode(String localeCode) {
        switch (localeCode) {
            case "tr":
                return new Locale("tr");
            case "de":
                return Locale.GERMANY;
            case "us":
                return Locale.US;
            case "ja":
                return Locale.JAPAN;
            case "it":
                return Locale.ITALY;
            case "fr":
                return Locale.FRANCE;
            case "zh":
                return Locale.CHINA;
            case "hi":
                return new Locale("hi");
            case "ru":
                return new Locale("ru");
            case "pt":
                return new Locale("pt");
            default:
                return Locale.US;
        }
    }

    /**
     * Requests one native ad using the unit id from resources. On success any ad held before is
     * destroyed and the new one is shown in the template; on failure the template is hidden and
     * the placeholder text is shown.
     */
    private void loadNativeAd() {
        templateView = findViewById(R.id.my_template);
        adPlaceholderText = findViewById(R.id.adPlaceText);
        AdLoader.Builder builder = new AdLoader.Builder(this,
                getString(R.string.adMob_native_test_id));
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // The old ad is destroyed before its reference is replaced, because
                        // onDestroy releases only the latest one.
                        NativeAd previousAd = nativeAd;
                        if (previousAd != null) {
                            previousAd.destroy();
                        }
                        ColorDrawable colorDrawable
                                = new ColorDrawable(Color.WHITE);
                        nativeAd = ad;
                        NativeTemplateStyle styles
                                = new NativeTemplateStyle.Builder()
                                .withMainBackgroundColor(colorDrawable)
                                .build();
                        templateView.setStyles(styles);
                        templateView.setNativeAd(nativeAd);
                    }
                }).build();
        NativeAdOptions adOptions
                = new NativeAdOptions.Builder()
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("adTest", "failed : " + adError.getMessage());
                templateView.setVisibility(View.GONE);
                adPlaceholderText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                Log.d("adTest", "loaded");
                templateView.setVisibility(View.VISIBLE);
                adPlaceholderText.setVisibility(View.GONE);
            }

        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a cancelable prompt for notification policy access. Enable removes any pending poll so
     * only one loop runs, starts polling and opens the system access settings. No unchecks the
     * silent switch, whose listener then stores the setting as off. Closing the dialog by back or
     * an outside touch leaves both the switch and the preference as they were.
     */
    private void showPolicyAccessDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Please enable this permission so we can announce your caller name while your phone is on silent mode.");
        builder.setCancelable(true);
        builder.setPositiveButton("Enable", (dialog, id) -> {
            if (silentCheckHandler != null) {
                silentCheckHandler.removeCallbacks(silentModeCheckRunnable);
            }
            if (silentCheckHandler != null) {
                silentCheckHandler.post(silentModeCheckRunnable);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                try {
                    Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it. If no activity handles the action, the exception is only logged and the
                    // dialog still closes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            dialog.cancel();
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
            silentModeSwitch.setChecked(false);
        });
        builder.create().show();
    }

    /**
     * Puts one space between characters and none at the end: "123" gives "1 2 3", "7" gives "7"
     * and "" gives "". Null input throws.
     */
    public String spaceCharacters(String str) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            result.append(str.charAt(i));
            if (i == str.length() - 1) break;
            result.append(' ');
        }
        return result.toString();
    }

    /**
     * Runs announceRunnable 100 ms later on the main thread. It is called only from the init
     * callback of the Android 9+ test engine.
     */
    private void scheduleAnnouncement() {
        announceHandler.postDelayed(announceRunnable,100);
    }

    /**
     * Test-speaks the prefix, and empty text only shows a toast. On Android 9 and above it
     * replaces any earlier engine with a new one, sets it to US English once ready, and then lets
     * announceRunnable speak, which rereads the text field instead of using this argument. Below 9
     * the onResume engine speaks at once as "<text> is calling you" and flushes anything already
     * queued.
     */
    @SuppressLint("NewApi")
    private void speakText(String textToSpeak) {
        if (textToSpeak.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (callTextToSpeech != null) {
                    callTextToSpeech.shutdown();
                }
                callTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            // Uses Locale.US here, not the stored speakingLocale that onInit
                            // applies to the other engine. Missing or unsupported language data
                            // skips the announcement and only logs.
                            int result = callTextToSpeech.setLanguage(Locale.US);
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.d("TTS", "This Language is not supported");
                            } else {
                                scheduleAnnouncement();
                            }
                        } else {
                            Log.d("TTS", "Initilization Failed!");

                        }
                    }
                });
            } else {

                try {
                    if (textToSpeak != null && textToSpeak.length() > 0) {
                        textToSpeech.speak(textToSpeak + " is calling you", TextToSpeech.QUEUE_FLUSH, null);
                    } else {
                        textToSpeech.speak(textToSpeak + " Nova is calling you", TextToSpeech.QUEUE_FLUSH, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each switch is set from preferences before its listener is attached, so the initial state
     * causes no writes or toasts. Repeat defaults to on and the other switches to off.
     */
    public void initViews() {
        callSwitch = findViewById(R.id.switch1);
        silentModeSwitch = findViewById(R.id.silent_mode_announce);
        SwitchCompat vibrateModeSwitch = findViewById(R.id.announce_vibrate_mode);
        SwitchCompat delaySwitch = findViewById(R.id.announce_delay);
        SwitchCompat repeatSpeakSwitch = findViewById(R.id.announce_repeat);
        preferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        callSwitch.setChecked(preferences.getBoolean("call", false));
        silentModeSwitch.setChecked(preferences.getBoolean("AnnouncewhileSilentMode", false));
        vibrateModeSwitch.setChecked(preferences.getBoolean("AnnouncewhileVibrateMode", false));
        delaySwitch.setChecked(preferences.getBoolean("AnnounceDelay", false));
        repeatSpeakSwitch.setChecked(preferences.getBoolean("AnnounceRepeat", true));
        callSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10+ the call-screening role decides. While it is held, the
                    // checked state is written to "call" and copied into AppSettings.
                    if (((RoleManager) getSystemService(ROLE_SERVICE)).isRoleHeld("android.app.role.CALL_SCREENING")) {
                        preferencesEditor = preferences.edit();
                        if (isChecked) {
                            preferencesEditor.putBoolean("call", true).apply();
                            appSettings.get().setCallerAnnounceEnabled(true);
                            preferencesEditor.apply();
                        } else {
                            preferencesEditor.putBoolean("call", false).apply();
                            appSettings.get().setCallerAnnounceEnabled(false);
                            preferencesEditor.apply();
                        }
                    } else {
                        // Role missing, so everything is forced off. setChecked(false) re-enters
                        // this listener once with isChecked false; in that nested call
                        // setChecked(false) changes nothing, so it stops there.
                        Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() ,
                                "Please enable dialer first.", Toast.LENGTH_SHORT).show();
                        preferencesEditor = preferences.edit();
                        preferencesEditor.putBoolean("call", false).apply();
                        appSettings.get().setCallerAnnounceEnabled(false);
                        callSwitch.setChecked(false);

                    }
                } else if (isDefaultDialer()) {
                    // On Android 9, being the default dialer stands in for the role check, and the
                    // writes are the same.
                    preferencesEditor = preferences.edit();
                    if (isChecked) {
                        preferencesEditor.putBoolean("call", true).apply();
                        appSettings.get().setCallerAnnounceEnabled(true);
                        preferencesEditor.apply();
                    } else {
                        preferencesEditor.putBoolean("call", false).apply();
                        appSettings.get().setCallerAnnounceEnabled(false);
                        preferencesEditor.apply();
                    }
                } else {
                    Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Please enable dialer first.", Toast.LENGTH_SHORT).show();
                    preferencesEditor = preferences.edit();
                    preferencesEditor.putBoolean("call", false).apply();
                    appSettings.get().setCallerAnnounceEnabled(false);
                    callSwitch.setChecked(false);
                }
            } else {
                // Below Android 9 no dialer or role is needed, and the switch state is stored as
                // it is.
                preferencesEditor = preferences.edit();
                if (!isChecked) {
                    preferencesEditor.putBoolean("call", false).apply();
                    appSettings.get().setCallerAnnounceEnabled(false);
                } else {
                    preferencesEditor.putBoolean("call", true).apply();
                    appSettings.get().setCallerAnnounceEnabled(true);
                }
                preferencesEditor.apply();
            }
        });

        // Checking the switch without policy access only opens the dialog. Nothing is written, and
        // the switch stays checked until the dialog's No button or a restart after the grant
        // settles it. With access, or below Marshmallow where none is needed, the setting is
        // stored and the guide is shown the first time.
        silentModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferencesEditor = preferences.edit();
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        showPolicyAccessDialog();
                    } else {
                        preferencesEditor.putBoolean("AnnouncewhileSilentMode", true).apply();
                        Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() ,
                                "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                        if (!preferences.getBoolean("isMediaAlreadyShownCall", false))
                            showMediaGuide();

                    }
                } else {
                    preferencesEditor.putBoolean("AnnouncewhileSilentMode", true).apply();
                    Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() ,
                            "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    if (!preferences.getBoolean("isMediaAlreadyShownCall", false))
                        showMediaGuide();
                }
            } else {
                preferencesEditor.putBoolean("AnnouncewhileSilentMode", false).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Speak on Silent Deactivated",
                        Toast.LENGTH_SHORT).show();
            }
            preferencesEditor.apply();
        });
        vibrateModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferencesEditor = preferences.edit();
            if (isChecked) {
                preferencesEditor.putBoolean("AnnouncewhileVibrateMode", true).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Speak in Vibrate Mode Activated",
                        Toast.LENGTH_SHORT).show();
            } else {
                preferencesEditor.putBoolean("AnnouncewhileVibrateMode", false).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Speak in Vibrate Mode Deactivated",
                        Toast.LENGTH_SHORT).show();
            }
            preferencesEditor.apply();
        });
        delaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferencesEditor = preferences.edit();
            if (isChecked) {
                preferencesEditor.putBoolean("AnnounceDelay", true).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Announce Delay Activated",
                        Toast.LENGTH_SHORT).show();
            } else {
                preferencesEditor.putBoolean("AnnounceDelay", false).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Announce Delay Deactivated",
                        Toast.LENGTH_SHORT).show();
            }
            preferencesEditor.apply();
        });
        // Repeat stores both a flag and a count: 100 when on and 1 when off.
        repeatSpeakSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            preferencesEditor = preferences.edit();
            if (isChecked) {
                preferencesEditor.putInt("RepeatSpeakCount", 100).apply();
                preferencesEditor.putBoolean("AnnounceRepeat", true).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Announcing Repeat Activated",
                        Toast.LENGTH_SHORT).show();
            } else {
                preferencesEditor.putInt("RepeatSpeakCount", 1).apply();
                preferencesEditor.putBoolean("AnnounceRepeat", false).apply();
                Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext() , "Announcing Repeat Deactivated",
                        Toast.LENGTH_SHORT).show();
            }
            preferencesEditor.apply();
        });
        LinearLayout callerPrefix = findViewById(R.id.layout_caller_prefix);
        TextView tv = findViewById(R.id.image_tv);
        LinearLayout layout = findViewById(R.id.button_layout);
        prefixEditText = findViewById(R.id.prefix_ET);
        testPrefixButton = findViewById(R.id.test_prefix_btn);
        savePrefixButton = findViewById(R.id.save_prefix_btn);
        ImageView back = findViewById(R.id.img_back);
        back.setOnClickListener(v -> onBackPressed());
        // A missing prefix reads as null, which leaves the field empty.
        prefixEditText.setText(preferences.getString("prefixText", null));
        // Opens or closes the prefix editor and swaps the trailing arrow icon to match. isShown is
        // true only while every ancestor is visible as well.
        callerPrefix.setOnClickListener(v -> {
            if (layout.isShown()) {
                layout.setVisibility(View.GONE);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_add_callername, 0, R.drawable.ic_arrow_right, 0);
            } else {
                layout.setVisibility(View.VISIBLE);
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_add_callername, 0, R.drawable.ic_arrow_down_purple, 0);
            }
        });
        // Passes the current text to speakText, which handles the empty case.
        testPrefixButton.setOnClickListener(v -> {
            if (prefixEditText.getText().toString() != null) {
                speakText(prefixEditText.getText().toString());
            }
        });
        // Stores the field text as it is, even when empty, and then closes the editor.
        savePrefixButton.setOnClickListener(v -> {
            preferencesEditor = preferences.edit();
            preferencesEditor.putString("prefixText", prefixEditText.getText().toString());
            preferencesEditor.apply();
            layout.setVisibility(View.GONE);
            Toast.makeText(jzz_CallerNameSettingsFragment.this.getApplicationContext(), "Saved Succesfully", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters here. The layout must be set before loadNativeAd and initViews look up views,
     * and notificationManager must exist before initViews and onResume use it. Both permission
     * requests share request code 101, and ANSWER_PHONE_CALLS is requested only on Android 8 and
     * above.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_callannouncer);
        // Injection must come before onResume, whose setChecked calls can fire switch listeners
        // that use appSettings.
        App.fromActivity(this).getComponent().inject(this);
        loadNativeAd();
        silentCheckHandler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initViews();
        findViewById(R.id.img_help).setOnClickListener(view -> showMediaGuide());
        announceHandler = new Handler();
        // Speaks the field's current text through callTextToSpeech, which has initialised by the
        // time this runs because it is scheduled from that engine's init callback. A prefix made
        // only of digits is spaced first, so "4821" is spoken as "4 8 2 1 is calling you". The
        // utterance id passed is the ACTION_TTS_QUEUE_PROCESSING_COMPLETED constant.
        announceRunnable = () -> {
            String textToSpeak = prefixEditText.getText().toString();
            if (textToSpeak.matches("[0-9]+")) {
                textToSpeak = spaceCharacters(textToSpeak);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    if (textToSpeak != null && textToSpeak.length() > 0) {
                        callTextToSpeech.speak(textToSpeak + " is calling you", TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    } else {
                        callTextToSpeech.speak(textToSpeak + " Nova is calling you", TextToSpeech.QUEUE_FLUSH, null, TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 101);
        }
    }

    /**
     * Removes both handlers' pending posts so neither runnable reaches this instance after it is
     * gone, then releases the dialog, the ad and the test engine. textToSpeech was already shut
     * down in onPause.
     */
    @Override
    protected void onDestroy() {
        if (silentCheckHandler != null) {
            silentCheckHandler.removeCallbacks(silentModeCheckRunnable);
        }
        if (announceHandler != null) {
            announceHandler.removeCallbacks(announceRunnable);
        }
        if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
            mediaGuideDialog.dismiss();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (callTextToSpeech != null) {
            callTextToSpeech.stop();
            callTextToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Init callback for textToSpeech only; it applies the stored speakingLocale, defaulting to
     * "us". If init failed, or either field is null, the language is left unchanged.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS && preferences != null && textToSpeech != null) {
                final String speakingLocale = preferences.getString("speakingLocale", "us");
                textToSpeech.setLanguage(localeFromCode(speakingLocale));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shuts the engine down on every pause. onResume builds a new one, so textToSpeech can speak
     * only while the screen is in the foreground.
     */
    @Override
    public void onPause() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Re-checks state that can change while the user is in system settings. Without the role on
     * Android 10+, or without default-dialer status on 9, "call" is stored as off and the switch
     * is unchecked; if it was on, its listener also turns AppSettings off. Missing policy access
     * unchecks the silent switch the same way, and its listener stores that as off.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? !((RoleManager) getSystemService(ROLE_SERVICE)).isRoleHeld("android.app.role.CALL_SCREENING") : !isDefaultDialer()) {
                    preferencesEditor = preferences.edit();
                    preferencesEditor.putBoolean("call", false).apply();
                    callSwitch.setChecked(false);
                }
            }
            // Built after the role check; its onInit later applies the stored speakingLocale.
            textToSpeech = new TextToSpeech(jzz_CallerNameSettingsFragment.this, jzz_CallerNameSettingsFragment.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    silentModeSwitch.setChecked(false);
                }
            } else {
                // Below Marshmallow the guide is shown here only if it has never been shown and
                // some handler has already created preferencesEditor in this instance.
                if (preferences != null && preferencesEditor != null && !preferences.getBoolean("isMediaAlreadyShownCall", false))
                    showMediaGuide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
