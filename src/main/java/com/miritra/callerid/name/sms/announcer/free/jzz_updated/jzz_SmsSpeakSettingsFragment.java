/*
 * Settings screen for announcing SMS aloud: each switch stores a boolean in the shared
 * "SpeakCallerName" preferences, and the SMS announcer foreground service is started or told to
 * stop depending on those flags. Turning on silent-mode announcing needs notification policy
 * access, so a dialog sends the user to system settings while a handler polls every 500 ms until
 * access is granted. A TextToSpeech engine, set to the saved speaking locale once it initialises,
 * lets the user hear a custom prefix before saving it. A native ad loads into a template view,
 * with placeholder text shown when loading fails, and onDestroy releases the engine, the poll, the
 * dialog and the ad.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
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

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;

import java.util.Locale;

public class jzz_SmsSpeakSettingsFragment extends AppCompatActivity implements TextToSpeech.OnInitListener {
    /**
     * Both this and namePreferences open the same "SpeakCallerName" file, so reads through either
     * see the same values.
     */
    private SharedPreferences preferences;
    /**
     * Created afresh by each listener and by the save button; it stays null until one of them
     * runs, which onResume checks.
     */
    private SharedPreferences.Editor editor;
    private TextToSpeech tts;
    Handler handler;
    NotificationManager notificationManager;
    EditText prefixEditText;
    Button testPrefixButton, savePrefixButton;
    SwitchCompat silentModeSwitch;
    SharedPreferences namePreferences;
    /**
     * Kept in a field so the dismiss button and onDestroy can close whichever guide dialog is
     * current.
     */
    AlertDialog mediaGuideDialog;

    /**
     * Polls for notification policy access after the user is sent to system settings, rescheduling
     * itself every 500 ms until access is granted.
     */
    private Runnable policyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isGranted = notificationManager.isNotificationPolicyAccessGranted();

                if (isGranted) {
                    // Access granted: store the flag here, because the switch listener only writes
                    // it when access already exists.
                    editor.putBoolean("AnnouncewhileSilentModeSms", true).apply();
                    Toast.makeText(getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    silentModeSwitch.setChecked(true);
                    // Relaunching this screen and finishing the current one rebuilds every switch
                    // from the preferences just written.
                    startActivity(new Intent(jzz_SmsSpeakSettingsFragment.this, jzz_SmsSpeakSettingsFragment.class));
                    finish();
                    // Stop checking as permission is already granted
                    handler.removeCallbacks(policyCheckRunnable);
                } else {
                    // Permission not granted yet, check again after a delay
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    TemplateView templateView;
    NativeAd nativeAd;
    TextView adPlaceText;


    @Override
    public void onBackPressed() {
        // Back closes the screen outright, with no other handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_speaking);

        // One handler serves the policy poll, so removeCallbacks on it in the dialog and in
        // onDestroy cancels every pending check.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Load and show the ad
        loadNativeAd();

        SwitchCompat senderSwitch = findViewById(R.id.switchSmsSender);
        silentModeSwitch = findViewById(R.id.silent_mode_announce_sms);
        SwitchCompat vibrateModeSwitch = findViewById(R.id.announce_vibrate_mode_sms);
        SwitchCompat announceDelaySwitch = findViewById(R.id.announce_delay_sms);
        SwitchCompat announceRepeatSwitch = findViewById(R.id.announce_repeat_sms);
        SwitchCompat smsContentSwitch = findViewById(R.id.smscontent);

        preferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        namePreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);

        senderSwitch.setChecked(preferences.getBoolean("sms", false));
        silentModeSwitch.setChecked(preferences.getBoolean("AnnouncewhileSilentModeSms", false));
        vibrateModeSwitch.setChecked(preferences.getBoolean("AnnouncewhileVibrateModeSms", false));
        announceDelaySwitch.setChecked(preferences.getBoolean("AnnounceDelaySms", false));
        announceRepeatSwitch.setChecked(preferences.getBoolean("AnnounceRepeatSms", false));
        smsContentSwitch.setChecked(preferences.getBoolean("smscontent", false));

        findViewById(R.id.img_help).setOnClickListener(view -> showMediaGuide());

        // On Android O and later, the service is started on every opening of the screen if either
        // the sender or the content flag is already on.
        if ((preferences.getBoolean("sms", false) || preferences.getBoolean("smscontent",false)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, JzzSMSAnnouncer_Service.class));
        }

        // Sender switch: on turns the service on; off asks it to stop only when no feature that
        // shares it is still on.
        senderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                editor.putBoolean("sms", true).apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(this, JzzSMSAnnouncer_Service.class);
                    startForegroundService(intent);
                }
            } else {
                editor.putBoolean("sms", false).apply();

                // The five flags checked are two WhatsApp flags, "sms", "smscontent" and
                // "isBatteryAnnounce". For example, turning the sender off while battery
                // announcing is on leaves the service running.
                if (!(namePreferences.getBoolean("whatsAppSenderName", false)) && !(namePreferences.getBoolean("whatsAppMessageContent", false)) && !(preferences.getBoolean("sms", false)) && !(preferences.getBoolean("smscontent", false)) && !(preferences.getBoolean("isBatteryAnnounce", false))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(this, JzzSMSAnnouncer_Service.class);
                        // The stop request goes through startForegroundService, carrying "events"
                        // = "stop" and a "type" extra naming SMS announcing.
                        intent.putExtra("events", "stop");
                        intent.putExtra("type", "smsAnnouncing");
                        startForegroundService(intent);
                    }
                }
            }
            editor.apply();
        });

        smsContentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                editor.putBoolean("smscontent", true).apply();
                Toast.makeText(getApplicationContext(), "Activated", Toast.LENGTH_SHORT).show();
                // Content alone is announced too, so the switch starts the service as the sender
                // switch does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, JzzSMSAnnouncer_Service.class));
                }
            } else {
                editor.putBoolean("smscontent", false).apply();
                Toast.makeText(getApplicationContext(), "Deactivated", Toast.LENGTH_SHORT).show();
                // Same shared-service rule as the sender switch, except the flag just cleared is
                // not checked again. The stop intent here carries only the "events" extra.
                if (!(namePreferences.getBoolean("whatsAppSenderName", false)) && !(namePreferences.getBoolean("whatsAppMessageContent", false)) && !(preferences.getBoolean("sms", false)) && !(preferences.getBoolean("isBatteryAnnounce", false)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, JzzSMSAnnouncer_Service.class).putExtra("events", "stop"));
                }
            }
            editor.apply();
        });

        // Silent-mode switch: with no policy access on Android M and later, it only opens the
        // explanation dialog, and the preference is written later by the poll.
        silentModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mNotificationManager.isNotificationPolicyAccessGranted()) {
                    showNotificationPolicyDialog();
                } else {
                    editor.putBoolean("AnnouncewhileSilentModeSms", true).apply();
                    Toast.makeText(getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    // The guide appears only the first time, because showMediaGuide sets
                    // "isMediaAlreadyShownSMS" before building the dialog.
                    if (!preferences.getBoolean("isMediaAlreadyShownSMS", false)) {
                        if (preferences.getBoolean("AnnouncewhileSilentModeSms", false)) {
                            showMediaGuide();
                        }
                    }
                }
            } else {
                editor.putBoolean("AnnouncewhileSilentModeSms", false).apply();
                Toast.makeText(getApplicationContext(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
            }
            editor.apply();
        });

        vibrateModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                editor.putBoolean("AnnouncewhileVibrateModeSms", true).apply();
                Toast.makeText(getApplicationContext(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("AnnouncewhileVibrateModeSms", false).apply();
                Toast.makeText(getApplicationContext(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
            }
            editor.apply();
        });

        announceDelaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                editor.putBoolean("AnnounceDelaySms", true).apply();
                Toast.makeText(getApplicationContext(), "Announce Delay Activated", Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("AnnounceDelaySms", false).apply();
                Toast.makeText(getApplicationContext(), "Announce Delay Deactivated", Toast.LENGTH_SHORT).show();
            }
            editor.apply();
        });

        // Repeat switch also stores a count next to the flag: 3 when on, 1 when off.
        announceRepeatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            editor = preferences.edit();
            if (isChecked) {
                editor.putBoolean("AnnounceRepeatSms", true).apply();
                preferences.edit().putInt("SmsRepeatTimes", 3).apply();
                Toast.makeText(getApplicationContext(), "Announcing Repeat Activated", Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("AnnounceRepeatSms", false).apply();
                preferences.edit().putInt("SmsRepeatTimes", 1).apply();
                Toast.makeText(getApplicationContext(), "Announcing Repeat Deactivated", Toast.LENGTH_SHORT).show();
            }
            editor.apply();
        });

        //Add Prefix To Sms Name/Number
        LinearLayout layoutPrefix = findViewById(R.id.layout_sms_prefix);
        // The arrow drawable on this label shows whether the prefix editor row is open (down) or
        // closed (right).
        final TextView imageTextView = findViewById(R.id.image_tv_sms);
        final LinearLayout layout = findViewById(R.id.button_layout_sms);
        ImageView imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> onBackPressed());

        prefixEditText = findViewById(R.id.prefix_ET_sms);
        testPrefixButton = findViewById(R.id.test_prefix_btn_sms);
        savePrefixButton = findViewById(R.id.save_prefix_btn_sms);
        // With no saved prefix the default is null, which leaves the field empty.
        prefixEditText.setText(preferences.getString("prefixTextSms", null));

        try {
            // This activity is the init listener, so onInit runs once the engine is ready and sets
            // its language.
            tts = new TextToSpeech(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        layoutPrefix.setOnClickListener(view -> {
            // isShown is false when the row or any ancestor is hidden, so a tap opens it in that
            // case and closes it otherwise.
            if (!layout.isShown()) {
                layout.setVisibility(View.VISIBLE);
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_add_callername, 0, R.drawable.ic_arrow_down_purple, 0);
            } else {
                layout.setVisibility(View.GONE);
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_icon_add_callername, 0, R.drawable.ic_arrow_right, 0);
            }
        });

        testPrefixButton.setOnClickListener(view -> speakText(prefixEditText.getText().toString()));

        // Saves whatever is in the field, including an empty string, unlike the test button, which
        // refuses empty text.
        savePrefixButton.setOnClickListener(view -> {
            editor = preferences.edit();
            editor.putString("prefixTextSms", prefixEditText.getText().toString());
            editor.apply();
            layout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop speech before shutdown, cancel any pending policy check, close a
        // visible guide, then free the ad.
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
            if (handler != null) {
                handler.removeCallbacks(policyCheckRunnable);
            }
            if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
                mediaGuideDialog.dismiss();
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            // super.onDestroy sits inside the try, so an exception thrown earlier in this block
            // also skips it.
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Without a saved locale the code "us" is used, which maps to Locale.US.
            String selectedLang = preferences.getString("speakingLocale", "us");
            try {
                tts.setLanguage(localeForCode(selectedLang));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the stored two-letter code to a Locale. Any code not listed, and "us" itself, gives
     * Locale.US; "ru", "pt", "tr" and "hi" become language-only locales.
     */
    private Locale localeForCode(String code) {
        switch (code) {
            case "de":
                return Locale.GERMANY;
            case "ru":
                return new Locale("ru");
            case "pt":
                return new Locale("pt");
            case "us":
                return Locale.US;
            case "fr":
                return Locale.FRANCE;
            case "tr":
                return new Locale("tr");
            case "hi":
                return new Locale("hi");
            case "zh":
                return Locale.CHINA;
            case "ja":
                return Locale.JAPAN;
            case "it":
                return Locale.ITALY;
            default:
                return Locale.US; // Default to English
        }
    }

    private void speakText(String text) {
        // An empty field only shows a toast, so nothing is queued on the engine.
        if (text.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Please Enter Text", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The prefix is joined directly to a fixed sample sentence with no separator, so
                // "Hi" is spoken as "HiYou have a message from Example". QUEUE_FLUSH drops any
                // earlier utterance, so repeated taps restart the speech.
                tts.speak(text + "You have a message from Example ", TextToSpeech.QUEUE_FLUSH, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMediaGuide() {
        // Marked as shown before the dialog is even built, so the first-time checks in the silent
        // switch and in onResume will not show it again.
        preferences.edit().putBoolean("isMediaAlreadyShownSMS", true).apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_media_guide_sms, null);
        builder.setView(view);

        Button btnDismiss = view.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(v -> {
            if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
                mediaGuideDialog.dismiss();
            }
        });
        try {
            // Each call replaces the field with a new dialog, so the dismiss button and onDestroy
            // act on the latest one.
            mediaGuideDialog = builder.create();
            if (mediaGuideDialog.getWindow() != null) {
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                // A transparent background inset by 20 pixels on every side leaves a margin around
                // the custom layout.
                InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 20);
                mediaGuideDialog.getWindow().setBackgroundDrawable(insetDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A dialog that was just created is not yet showing, so normally the show branch runs.
        if (mediaGuideDialog != null && mediaGuideDialog.isShowing()) {
            mediaGuideDialog.dismiss();
        } else {
            if (mediaGuideDialog != null) {
                mediaGuideDialog.show();
            }
        }
    }

    /**
     * Explains why silent-mode access is needed. "Yes" starts the poll and opens the system screen
     * for policy access; "No" turns the switch back off.
     */
    private void showNotificationPolicyDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Please enable this permission so we can announce your Sms sender name and sms content while your phone is on silent mode.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            // Removing before posting keeps a single poll loop running even if the user taps "Yes"
            // more than once.
            if (handler != null) {
                handler.removeCallbacks(policyCheckRunnable);
            }
            if (handler != null) {
                handler.post(policyCheckRunnable);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    // NO_HISTORY keeps the settings screen off the back stack once the user leaves
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            dialog.cancel();
        });
        builder.setNegativeButton("No", (dialog, id) -> {
            dialog.cancel();
            // Unchecking fires the switch listener, which writes false and shows the deactivated
            // toast.
            silentModeSwitch.setChecked(false);
        });
        final androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from system settings. Without
        // access, the switch is forced off, and its listener then stores false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = notificationManager.isNotificationPolicyAccessGranted();
            if (!isGranted) {
                silentModeSwitch.setChecked(false);
            } else {
                // editor is non-null only after a listener or the save button ran in this
                // instance, so the first-time guide is not shown on a plain open.
                if (preferences != null && editor != null) {
                    if (!preferences.getBoolean("isMediaAlreadyShownSMS", false)) {
                        if (preferences.getBoolean("AnnouncewhileSilentModeSms", false)) {
                            showMediaGuide();
                        }
                    }
                }
            }
        }
    }

    private void loadNativeAd() {
        templateView = findViewById(R.id.my_template);
        adPlaceText = findViewById(R.id.adPlaceText);
        // The ad unit id is read from a string resource. Ad loading is asynchronous, and the
        // callbacks below update the views when it finishes.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.adMob_native_test_id));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(final NativeAd ad) {
                // The previous native ad is destroyed before its reference is replaced, so at most
                // one ad is held and onDestroy frees that one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
                nativeAd = ad;
                NativeTemplateStyle.Builder styles = new NativeTemplateStyle.Builder();
                styles.withMainBackgroundColor(colorDrawable);
                NativeTemplateStyle defaultStyle = styles.build();
                templateView.setStyles(defaultStyle);
                templateView.setNativeAd(nativeAd);
            }
        }).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();

        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("adTest", "loaded");
                // On success the template is shown and the placeholder text hidden; on failure the
                // reverse, so exactly one of the two is visible.
                templateView.setVisibility(View.VISIBLE);
                adPlaceText.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("adTest", "failed : " + loadAdError.getMessage());
                templateView.setVisibility(View.GONE);
                adPlaceText.setVisibility(View.VISIBLE);
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }
}
