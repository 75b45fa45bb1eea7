/*
 * Edits the battery announcement settings: five switches, each mirrored to a boolean in the
 * "SpeakCallerName" preferences. The master switch starts or stops the announcing service. The
 * full and low switches each turn the master on, and switch it off only once both are off.
 * lowBatteryOn tells the master listener whether low set it off, so the full switch is not forced
 * on. The silent-mode switch needs notification policy access from API 23 on. For that, a dialog
 * opens the system settings, and silentModeChecker polls on the handler every 500 ms until access
 * is granted. onResume unchecks that switch while access is missing, and onDestroy cancels the
 * polling.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_updated;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.BatteryAnnounceService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;

public class BatteryAlerts extends AppCompatActivity {
    /**
     * Created in onCreate on the main thread, so silentModeChecker runs there and may touch the
     * views.
     */
    Handler handler;
    NotificationManager notificationManager;
    SwitchCompat batteryEnableSwitch;
    SwitchCompat batteryFullSwitch;
    SwitchCompat batteryLowSwitch;
    SwitchCompat silentModeSwitch;
    SwitchCompat vibrateModeSwitch;
    SharedPreferences prefs;
    /**
     * Set true when low is checked and false when low or the master is unchecked. It is not read
     * from preferences, so it starts false on each onCreate.
     */
    boolean  lowBatteryOn=false;

    /**
     * Shown only when the silent switch is checked without access. The switch stays checked while
     * the dialog is open.
     */
    private void showNotificationPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please enable this permission so we can announce your Sms sender name and sms content while your phone is on silent mode.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removing before posting keeps a single polling chain, even if the dialog is
                // confirmed more than once.
                if (BatteryAlerts.this.handler != null) {
                    BatteryAlerts.this.handler.removeCallbacks(BatteryAlerts.this.silentModeChecker);
                }
                if (BatteryAlerts.this.handler != null) {
                    BatteryAlerts.this.handler.post(BatteryAlerts.this.silentModeChecker);
                }
                // The policy-access settings screen exists only from API 23. If no activity
                // handles it, the exception is caught and the polling keeps running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        BatteryAlerts.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // Unchecking fires the silent listener, which stores false and shows the
                // "Deactivated" toast.
                BatteryAlerts.this.silentModeSwitch.setChecked(false);
            }
        });
        builder.create().show();
    }


    // Polls until notification policy access is granted, then enables speaking in silent mode.
    private final Runnable silentModeChecker = new Runnable() {
        public void run() {
            // Below API 23 the runnable does nothing and does not repost itself, so the polling
            // ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (BatteryAlerts.this.notificationManager.isNotificationPolicyAccessGranted()) {
                    BatteryAlerts.this.prefs.edit().putBoolean("AnnouncewhileSilentModeBat", true).apply();
                    Toast.makeText(BatteryAlerts.this.getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    BatteryAlerts.this.silentModeSwitch.setChecked(true);
                    // Relaunches this screen so that every switch is restored from preferences.
                    // finish then closes the old instance, whose onDestroy also clears pending
                    // polls.
                    BatteryAlerts.this.startActivity(new Intent(BatteryAlerts.this, BatteryAlerts.class));
                    BatteryAlerts.this.finish();
                    BatteryAlerts.this.handler.removeCallbacks(BatteryAlerts.this.silentModeChecker);
                    return;
                }
                // Reposts itself every 500 ms. It keeps polling while the user is in the settings
                // screen, until access is granted or onDestroy removes it.
                BatteryAlerts.this.handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Closes the screen without calling super.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_announcer);
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        handler = new Handler();
        // "notification" is the value of Context.NOTIFICATION_SERVICE, so this is the same
        // NotificationManager that the silent listener fetches.
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.batteryLowSwitch = (SwitchCompat) findViewById(R.id.batteryLow);
        this.batteryFullSwitch = (SwitchCompat) findViewById(R.id.batteryfull);
        this.batteryEnableSwitch = (SwitchCompat) findViewById(R.id.batteryEnable);
        this.silentModeSwitch = (SwitchCompat)findViewById(R.id.silent_mode_announce_sms);
        this.vibrateModeSwitch = (SwitchCompat)findViewById(R.id.announce_vibrate_mode_sms);
        // All five switches are restored before any listener is attached, so restoring them stores
        // nothing and starts no service.
        this.vibrateModeSwitch.setChecked(prefs.getBoolean("AnnouncewhileVibrateModeBat", false));
        this.silentModeSwitch.setChecked(prefs.getBoolean("AnnouncewhileSilentModeBat", false));
        this.batteryFullSwitch.setChecked(prefs.getBoolean("batteryFullSpeak", false));
        this.batteryEnableSwitch.setChecked(prefs.getBoolean("isBatteryAnnounce", false));
        this.batteryLowSwitch.setChecked(prefs.getBoolean("batteryLowSpeak", false));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BatteryAlerts.this.onBackPressed();
            }
        });

        this.batteryFullSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the master switch here starts the service through its listener. When
                // unchecking, the master flag and switch stay on while the low switch is still on.
                try {
                    // Example: full checked while everything is off. Both flags become true, and
                    // checking the master runs its listener. lowBatteryOn is false there, so it
                    // stores batteryFullSpeak true and starts the service. The full switch is
                    // already checked, so it does not call back here.
                    if (isChecked) {
                        prefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                        prefs.edit().putBoolean("batteryFullSpeak", true).apply();
                        batteryEnableSwitch.setChecked(true);
                    } else {
                        // The master flag takes the low switch's state. For example, with low on
                        // it stays true.
                        prefs.edit().putBoolean("isBatteryAnnounce", batteryLowSwitch.isChecked()).apply();
                        prefs.edit().putBoolean("batteryFullSpeak", false).apply();
                        batteryFullSwitch.setChecked(false);

                        if (batteryLowSwitch.isChecked()) {
                            return;
                        }
                        batteryEnableSwitch.setChecked(false);
                    }
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        this.batteryEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the master flag, and the full flag and switch unless low is on. Below API 26
                // it starts BatteryAnnounceService; from 26 on it starts a foreground service with
                // event "startBattery".
                if (isChecked) {
                    prefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                    // Example: the master is tapped directly with lowBatteryOn false, so
                    // batteryFullSpeak becomes true and the full switch is checked. When low
                    // turned the master on, the flag just copies the full switch, which is false
                    // if only low is on.
                    prefs.edit().putBoolean("batteryFullSpeak", !lowBatteryOn || batteryFullSwitch.isChecked()).apply();
                    if (!lowBatteryOn) {
                        // This fires the full listener, whose setChecked(true) on the already
                        // checked master does not call back, so the listeners do not loop.
                        batteryFullSwitch.setChecked(true);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        BatteryAlerts.this.startService(new Intent(BatteryAlerts.this, BatteryAnnounceService.class));
                        return;
                    }
                    Intent mySpeakIntent2 = new Intent(BatteryAlerts.this, JzzSMSAnnouncer_Service.class);
                    mySpeakIntent2.putExtra("events", "startBattery");
                    BatteryAlerts.this.startForegroundService(mySpeakIntent2);
                    return;
                }
                // batteryLowSpeak is not written here. Unchecking the low switch below fires its
                // listener, which clears it. That listener then sets the master flag from the
                // already unchecked full switch, so it ends false.
                prefs.edit().putBoolean("isBatteryAnnounce", false).apply();
                prefs.edit().putBoolean("batteryFullSpeak", false).apply();
                if (batteryFullSwitch.isChecked()) {
                    // The full listener runs at this point. While low is still checked, it leaves
                    // isBatteryAnnounce true until the low switch is cleared next.
                    batteryFullSwitch.setChecked(false);
                }
                if (batteryLowSwitch.isChecked()) {
                    batteryLowSwitch.setChecked(false);
                }
                lowBatteryOn = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopService(new Intent(BatteryAlerts.this, BatteryAnnounceService.class));
                    return;
                }
                Intent mySpeakIntent3 = new Intent(BatteryAlerts.this, JzzSMSAnnouncer_Service.class);
                mySpeakIntent3.putExtra("events", "unregister");
                // The service stays up while any other announcement is still enabled.
                if (prefs.getBoolean("whatsAppSenderName", false) || prefs.getBoolean("whatsAppMessageContent", false) || prefs.getBoolean("sms", false) || prefs.getBoolean("smscontent", false)) {
                    return;
                }
                // Uses the same key as the extra above, so the service receives "stop". It is sent
                // only when none of the four other announcement preferences is on.
                mySpeakIntent3.putExtra("events", "stop");
                BatteryAlerts.this.startForegroundService(mySpeakIntent3);
            }
        });
        // Example: low checked while all is off. lowBatteryOn is set to true before the master is
        // checked, so the master listener stores batteryFullSpeak false and leaves the full switch
        // unchecked. This order matters.
        this.batteryLowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (isChecked) {
                        prefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                        prefs.edit().putBoolean("batteryLowSpeak", true).apply();
                        lowBatteryOn=true;
                        batteryEnableSwitch.setChecked(true);
                    } else {
                        // The master flag follows the full switch. The master is switched off only
                        // if full is off too, which runs the master's off branch and stops
                        // announcing.
                        prefs.edit().putBoolean("isBatteryAnnounce", batteryFullSwitch.isChecked()).apply();
                        prefs.edit().putBoolean("batteryLowSpeak", false).apply();
                        batteryLowSwitch.setChecked(false);
                        if (!batteryFullSwitch.isChecked()) {
                            batteryEnableSwitch.setChecked(false);
                        }
                        lowBatteryOn = false;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        this.silentModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Without access, nothing is stored yet. silentModeChecker writes the
                    // preference once access is granted, and "No" unchecks the switch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !nm.isNotificationPolicyAccessGranted()) {
                        showNotificationPolicyDialog();
                    } else {
                        // Below API 23, or when access is already granted, the preference is
                        // stored right away.
                        prefs.edit().putBoolean("AnnouncewhileSilentModeBat", true).apply();
                        Toast.makeText(getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    prefs.edit().putBoolean("AnnouncewhileSilentModeBat", false).apply();
                    Toast.makeText(getApplicationContext(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
                }
            }
        });


        this.vibrateModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibrate mode needs no permission, so every change is stored at once with a
                // toast.
                if (isChecked) {
                    prefs.edit().putBoolean("AnnouncewhileVibrateModeBat", true).apply();
                    Toast.makeText(getApplicationContext(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    prefs.edit().putBoolean("AnnouncewhileVibrateModeBat", false).apply();
                    Toast.makeText(getApplicationContext(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        if (this.handler != null) {
            // Stops the poll so it does not go on touching a finished activity.
            this.handler.removeCallbacks(this.silentModeChecker);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning without access unchecks the silent switch. Its listener then stores false and
        // shows the toast. When the switch is already unchecked, nothing fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.notificationManager.isNotificationPolicyAccessGranted()) {
            this.silentModeSwitch.setChecked(false);
        }
    }
}
