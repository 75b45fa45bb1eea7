/*
 * A settings screen for tuning a text-to-speech engine's pitch and speed, choosing a speaking
 * language and asking for Do Not Disturb access. onCreate looks up the system services and views,
 * then setupViews reads the "SpeakCallerName" preferences to place the seek bars and wires every
 * listener. Moving a bar applies its value to the engine at once, but only the Save button writes
 * values back to preferences. Once the engine is ready it calls onInit, which applies the stored
 * language code through toLocale. When policy access is missing, a dialog opens system settings
 * and policyCheckRunnable polls on the shared handler, restarting the screen once access is
 * granted; onDestroy stops that polling and shuts the engine down.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.miritra.callerid.name.sms.announcer.free.R;

import java.util.Locale;

public class jzz_SettingsChoiceMenuFragment extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private TextToSpeech textToSpeech;
    /**
     * Engine pitch and rate, where 1.0 is normal; the seek bars hold ten times these values, so
     * progress 15 means 1.5.
     */
    float pitch, speechRate;
    /**
     * Set by the seek bar listeners and read by Save, so only a value that a bar actually moved is
     * written back.
     */
    boolean pitchChanged = false;
    boolean speedChanged = false;

    TextView selectedLanguageLabel, pitchText;

    NotificationManager notificationManager;
    /**
     * Shared by the policy dialog, policyCheckRunnable and onDestroy, and created in onCreate
     * before setupViews runs.
     */
    android.os.Handler handler;

    private SeekBar mediaVolumeSeekBar = null;
    private AudioManager audioManager = null;

    /**
     * Maps the short codes stored under "speakingLocale" to locales; "hi", "pt", "ru" and "tr"
     * carry only a language, and any unknown code falls back to US English.
     */
    private Locale toLocale(String localeStr) {
        switch (localeStr) {
            case "us":
                return Locale.US;
            case "fr":
                return Locale.FRANCE;
            case "de":
                return Locale.GERMANY;
            case "hi":
                return new Locale("hi");
            case "it":
                return Locale.ITALY;
            case "pt":
                return new Locale("pt");
            case "ru":
                return new Locale("ru");

            case "tr":
                return new Locale("tr");

            case "zh":
                return Locale.CHINA;

            case "ja":
                return Locale.JAPAN;

            default:
                return Locale.US;

        }
    }

    private void setupViews() {
        // Policy access exists only from API 23; the dialog is posted 300 ms later instead of
        // being shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPolicyAccessDialog();
                }
            }, 300);
        }

        TextView textView = findViewById(R.id.speakingLang);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SelectSpeakingLang.class));

            }
        });

        // Must be read before the label and seek bars below, which all take their start values
        // from it.
        preferences = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        // Shows the stored pitch int as it is, so a saved pitch of 1.2, stored as 12, reads "12%".
        pitchText.setText(preferences.getInt("pitchValueInt", 0) + "%");


        preferencesEditor = preferences.edit();


        // Passing this as the listener makes the engine call onInit when it is ready; the language
        // is applied there, not here.
        textToSpeech = new TextToSpeech(this, this);


        SeekBar seekPitch = findViewById(R.id.seekBarPitch);
        final Button testSpeak = findViewById(R.id.testSpeak);
        SeekBar seekBarSpeed = findViewById(R.id.seekBarSpeed);
        final LinearLayout hidePitchSettingsLayout = findViewById(R.id.hide_layout_pitch_settings);

        TextView pitchSettingsTv = findViewById(R.id.pitch_settings_tv);

        final Button savePitchSettingsButton = findViewById(R.id.save_pitch_settings);
        Button resetDefaultsButton = findViewById(R.id.reset_defaults);


        selectedLanguageLabel = findViewById(R.id.select_language_small_tv);
        selectedLanguageLabel.setText(preferences.getString("speakingLocale", "us"));


        // The listeners are attached further down, so restoring the stored positions here fires no
        // callback and leaves pitchChanged and speedChanged false.
        seekBarSpeed.setProgress(preferences.getInt("speedInt", 0));
        Log.e("Speed", "shared pref start" + preferences.getInt("speedInt", 0));

        seekPitch.setProgress(preferences.getInt("pitchValueInt", 0));


        final SeekBar finalSeekBarSpeed = seekBarSpeed;
        final SeekBar finalSeekPitch = seekPitch;


        resetDefaultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The system keeps both in hundredths: 100 is the normal pitch and rate.
                    pitch = Settings.Secure.getInt(getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH, 100) / 100f;
                    speechRate = Settings.Secure.getInt(getContentResolver(), "tts_default_rate", 100) / 100f;
                    textToSpeech.setSpeechRate(speechRate);
                    textToSpeech.setPitch(pitch);
                    // A system value of 100 gives 1.0f and thus progress 10; when a bar's position
                    // moves, its listener recomputes the value from that rounded progress and sets
                    // its changed flag, so pressing Save afterwards stores these defaults.
                    finalSeekBarSpeed.setProgress((int) (speechRate * 10));
                    finalSeekPitch.setProgress((int) (pitch * 10));
                    hidePitchSettingsLayout.setVisibility(View.GONE);

                    // Resets only the engine's language; the stored "speakingLocale" and the label
                    // keep their old value.
                    textToSpeech.setLanguage(toLocale("us"));
                    int mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


                    // Stores two steps under the stream maximum, e.g. a maximum of 15 gives 13,
                    // then moves the bar to that value; the audio stream volume itself is not
                    // changed here.
                    preferences.edit().putInt("mediaVolume", mMaxVolume - 2).apply();
                    mediaVolumeSeekBar.setProgress(preferences.getInt("mediaVolume", mMaxVolume));
                    Toast.makeText(getApplicationContext(), "Reset Successful", Toast.LENGTH_SHORT).show();


                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });


        // Each changed value is written both as the float and as ten times it rounded, e.g. pitch
        // 1.5 gives 1.5f and 15; a value the bars never moved keeps its stored entries.
        savePitchSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePitchSettingsLayout.setVisibility(View.GONE);

                preferencesEditor.putString("yeskaka", "hahahakiki").apply();

                if (pitchChanged) {
                    preferencesEditor.putFloat("pitch", pitch).apply();
                    preferencesEditor.putInt("pitchValueInt", Math.round(pitch * 10)).apply();
                }
                if (speedChanged) {
                    preferencesEditor.putFloat("speed", speechRate).apply();
                    preferencesEditor.putInt("speedInt", Math.round(speechRate * 10)).apply();
                }

                Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            }
        });
        // The back icon just finishes the screen, the same as the system back action.
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pitchSettingsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is false when the layout or any of its parents is hidden, and the arrow
                // drawable is swapped to match the new state.
                if (hidePitchSettingsLayout.isShown()) {
                    hidePitchSettingsLayout.setVisibility(View.GONE);
                    pitchSettingsTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_purple, 0);
                } else {
                    hidePitchSettingsLayout.setVisibility(View.VISIBLE);
                    pitchSettingsTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_purple, 0);
                }
            }
        });

        testSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // QUEUE_FLUSH drops anything still queued, and the phrase uses whatever pitch
                    // and rate the bars last set, saved or not.
                    textToSpeech.speak("hello welcome to acme ", TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });


        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("progressTesting", "speed progress : " + progress);

                try {


                    speedChanged = true;
                    // Progress 0 would give a rate of 0, so it is raised to 0.1, the same as
                    // progress 1; otherwise progress 25 gives 2.5.
                    if (progress == 0) {
                        speechRate = 0.1f;
                        textToSpeech.setSpeechRate(speechRate);
                    } else {
                        speechRate = (float) progress / 10;
                        textToSpeech.setSpeechRate(speechRate);
                    }


                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The label shows the raw progress, e.g. 15 shows "15%", matching the int that
                    // Save stores.
                    pitchText.setText(progress + "%");


                    pitchChanged = true;
                    // The same floor as for speed: progress 0 becomes 0.1, and otherwise progress
                    // 8 gives 0.8.
                    if (progress == 0) {
                        pitch = 0.1f;
                        textToSpeech.setPitch(pitch);
                    } else {
                        pitch = (float) progress / 10;
                        textToSpeech.setPitch(pitch);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showPolicyAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(jzz_SettingsChoiceMenuFragment.this);
        builder.setMessage("Please enable Do not disturb permission for caller name announcer so we can adjust your volume settings as per your wish .");

        builder.setCancelable(true);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Clearing any pending check before posting keeps a single polling chain even if
                // the dialog is accepted more than once.
                if (handler != null) {
                    handler.removeCallbacks(policyCheckRunnable);
                }

                if (handler != null) {
                    handler.post(policyCheckRunnable);
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it; a device without that screen just logs the error.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }
                }


                dialog.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    // Polls until notification policy access is granted, then restarts this screen
    private Runnable policyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Once access is granted, the screen relaunches itself and finishes so setupViews
                // runs again with access in place; otherwise it checks again in 500 ms. Below API
                // 23 it does nothing and posts nothing further.
                if (notificationManager.isNotificationPolicyAccessGranted()) {
                    startActivity(new Intent(jzz_SettingsChoiceMenuFragment.this, jzz_SettingsChoiceMenuFragment.class));
                    finish();

                    handler.removeCallbacks(policyCheckRunnable);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Delegates unchanged to the default back handling.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // These fields must be set before setupViews, which reads notificationManager and
        // pitchText straight away.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        pitchText = findViewById(R.id.txt_pitch);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaVolumeSeekBar = findViewById(R.id.seekBarMediaVolume);
        // Created on the main thread in onCreate, so the policy polling runs on the UI thread.
        handler = new android.os.Handler();

        setupViews();

    }

    @Override
    public void onDestroy() {
        try {
            // Shutting the engine down releases it, and removing the callback keeps a pending
            // check from relaunching the screen after it is gone.
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }
            if (handler != null) {
                handler.removeCallbacks(policyCheckRunnable);
            }
            super.onDestroy();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onInit(int status) {
        // On any other status nothing is set, and the engine keeps its own default language.
        if (status == TextToSpeech.SUCCESS) {
            try {
                Log.i("change", "onInit: " + status + preferences.getString("speakingLocale", "us"));
                try {
                    // Any exception while applying the stored code falls back to plain English.
                    if (preferences.getString("speakingLocale", "us") != null) {
                        String language = preferences.getString("speakingLocale", "us");
                        if (language != null) {
                            textToSpeech.setLanguage(toLocale(language));
                        } else {
                            textToSpeech.setLanguage(Locale.ENGLISH);
                        }
                    } else {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                    }
                } catch (Exception exception) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    exception.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Runs again on return from SelectSpeakingLang, so the label shows the newly stored code,
        // e.g. "fr"; the engine's language is set only in onInit and by reset, so this refresh
        // changes the label alone.
        selectedLanguageLabel.setText(preferences.getString("speakingLocale", "us"));
        super.onResume();
    }
}
