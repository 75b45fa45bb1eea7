/*
 * Runs a flash-alert settings screen with a master switch plus caller and SMS sub-switches, each
 * backed by a boolean in the "SpeakCallerName" preferences. setupViews first sets the switches
 * from the saved flags and the camera permission, then attaches listeners, so loading writes
 * nothing. The listeners keep the flags linked: turning a sub-switch on turns the master on,
 * turning the master off clears both sub-switches, and the master stays on while either sub-switch
 * is on. Because setChecked on another switch fires that switch's listener, one tap can cascade
 * through all three switches.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.miritra.callerid.name.sms.announcer.free.R;

public class jzz_FlashAlert_SettingsFragment extends AppCompatActivity {
    /**
     * The one editor created in setupViews is shared by all listeners; each apply() saves whatever
     * has been put on it so far.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set by the SMS switch before it turns the master on, so the master listener does not also
     * force the caller alert on; cleared when SMS or the master goes off. It starts false on each
     * creation, whatever the saved SMS flag.
     */
    boolean smsAlertChecked = false;
    SwitchCompat flashEnableSwitch;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_flash_settings);
        this.flashEnableSwitch = (SwitchCompat) findViewById(R.id.FlashEnable);
        // flashEnableSwitch must be looked up before setupViews, which reads it and changes it.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setupViews() {
        ImageView imageView = (ImageView) findViewById(R.id.img_back);
        SwitchCompat callerAlertSwitch = (SwitchCompat) findViewById(R.id.switchFlashAlertCaller);
        SwitchCompat smsAlertSwitch = (SwitchCompat) findViewById(R.id.switchFlashAlertSMS);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jzz_FlashAlert_SettingsFragment.this.onBackPressed();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        this.prefsEditor = sharedPreferences.edit();
        try {
            // This first pass sets the master from isFlashEnabled plus either sub-flag; with
            // camera permission, the block below overrides it from the sub-flags alone.
            if (sharedPreferences.getBoolean("isFlashEnabled", false)) {
                Log.d("flashTesting", "enabled");
                if (sharedPreferences.getBoolean("flashAlertCaller", false) || sharedPreferences.getBoolean("flashAlertSMS", false)) {
                    this.flashEnableSwitch.setChecked(true);
                }
            } else {
                Log.d("flashTesting", "disabled");
                if (!sharedPreferences.getBoolean("flashAlertCaller", false) && !sharedPreferences.getBoolean("flashAlertSMS", false)) {
                    this.flashEnableSwitch.setChecked(false);
                }
            }
            // Without camera permission all three switches show off, but the saved values stay
            // unchanged.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                // The caller flag sets the master first and the SMS flag can then only turn it on,
                // so the master ends on when either sub-flag is true. Example: caller false, SMS
                // true leaves the master off, then on.
                if (sharedPreferences.getBoolean("flashAlertCaller", false)) {
                    callerAlertSwitch.setChecked(true);
                    this.flashEnableSwitch.setChecked(true);
                } else {
                    callerAlertSwitch.setChecked(false);
                    this.flashEnableSwitch.setChecked(false);
                }
                if (sharedPreferences.getBoolean("flashAlertSMS", false)) {
                    smsAlertSwitch.setChecked(true);
                    this.flashEnableSwitch.setChecked(true);
                } else {
                    smsAlertSwitch.setChecked(false);
                }
            } else {
                callerAlertSwitch.setChecked(false);
                smsAlertSwitch.setChecked(false);
                this.flashEnableSwitch.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.flashEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked) {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", true).apply();
                        Toast.makeText(jzz_FlashAlert_SettingsFragment.this.getApplicationContext(), "Flash Alert Activated", Toast.LENGTH_SHORT).show();
                        // When the master is turned on directly, the caller alert is switched on
                        // too; when the SMS switch caused this call, smsAlertChecked is already
                        // true and the caller is left alone.
                        if (!jzz_FlashAlert_SettingsFragment.this.smsAlertChecked) {
                            jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertCaller", true).apply();
                            callerAlertSwitch.setChecked(true);
                        }
                    } else {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertCaller", false).apply();
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", false).apply();
                        Toast.makeText(jzz_FlashAlert_SettingsFragment.this.getApplicationContext(), "Flash Alert Deactivated", Toast.LENGTH_SHORT).show();
                        // Unchecking fires the caller listener, which returns early because SMS is
                        // still on; the SMS listener then clears flashAlertSMS and isFlashEnabled,
                        // and its master setChecked(false) fires nothing because the master is
                        // already off.
                        if (callerAlertSwitch.isChecked()) {
                            callerAlertSwitch.setChecked(false);
                        }
                        if (smsAlertSwitch.isChecked()) {
                            smsAlertSwitch.setChecked(false);
                        }
                        jzz_FlashAlert_SettingsFragment.this.smsAlertChecked = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        callerAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SwitchCompat targetSwitch;
                try {
                    if (isChecked) {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertCaller", true).apply();
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", true).apply();
                        targetSwitch = jzz_FlashAlert_SettingsFragment.this.flashEnableSwitch;
                    } else {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertCaller", false).apply();
                        // While the SMS alert is on, the master switch and flag are left on.
                        if (smsAlertSwitch.isChecked()) {
                            return;
                        }
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", false).apply();
                        targetSwitch = jzz_FlashAlert_SettingsFragment.this.flashEnableSwitch;
                    }
                    // The master listener runs only if the state changes. Turning the caller on
                    // while the master is off therefore saves isFlashEnabled again and shows the
                    // Activated toast.
                    targetSwitch.setChecked(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        smsAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked) {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertSMS", true).apply();
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", true).apply();
                        // The flag is set before the master is turned on, so the master listener
                        // does not also switch the caller alert on.
                        jzz_FlashAlert_SettingsFragment.this.smsAlertChecked = true;
                        jzz_FlashAlert_SettingsFragment.this.flashEnableSwitch.setChecked(true);
                        return;
                    }
                    jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("flashAlertSMS", false).apply();
                    // The master and its flag are switched off only when the caller alert is off
                    // as well.
                    if (!callerAlertSwitch.isChecked()) {
                        jzz_FlashAlert_SettingsFragment.this.prefsEditor.putBoolean("isFlashEnabled", false).apply();
                        jzz_FlashAlert_SettingsFragment.this.flashEnableSwitch.setChecked(false);
                    }
                    jzz_FlashAlert_SettingsFragment.this.smsAlertChecked = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
