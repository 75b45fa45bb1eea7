/*
 * Runs the settings screen for spoken WhatsApp announcements. Four switches mirror boolean keys in
 * the "SpeakCallerName" preferences, and toggling one writes its key back; the silent and vibrate
 * switches also show a toast. On API 26+ the sender-name and message-content switches also send
 * intents to JzzSMSAnnouncer_Service: they start it when turned on, and send a stop event only
 * when no other announce flag remains set. Turning on the silent-mode switch needs notification
 * policy access; without it, a dialog opens the system access page and a handler-driven poller
 * waits for the grant, then saves the flag and relaunches this screen. onResume and onDestroy keep
 * the switch and the poller in line with the current grant.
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
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;

public class WhatsAppSpeak extends AppCompatActivity {
    NotificationManager notificationManager;
    SharedPreferences prefs;
    /**
     * Opens the same "SpeakCallerName" file as prefs; it is read for the "sms", "smscontent" and
     * "isBatteryAnnounce" flags when deciding whether the service may be stopped.
     */
    private SharedPreferences settingsPrefs;
    SwitchCompat messageContentSwitch;
    SwitchCompat senderNameSwitch;
    SwitchCompat silentModeSwitch;
    SwitchCompat vibrateModeSwitch;
    /**
     * Created in onCreate on the activity's thread; it runs policyAccessChecker, and the Yes
     * button and onDestroy only use it when it is non-null.
     */
    Handler handler;
    // Polls until notification policy access is granted, then enables silent-mode announcing
    private final Runnable policyAccessChecker = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            // Below API 23 the check is skipped and nothing is reposted, so the poller stops after
            // a single run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (WhatsAppSpeak.this.notificationManager.isNotificationPolicyAccessGranted()) {
                    WhatsAppSpeak.this.prefs.edit().putBoolean("AnnouncewhileSilentModeWhats", true).apply();
                    Toast.makeText(WhatsAppSpeak.this.getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                    // The switch is usually already checked here, so setChecked(true) fires no
                    // listener and the flag saved just above is not rewritten.
                    WhatsAppSpeak.this.silentModeSwitch.setChecked(true);
                    // A fresh instance is started and this one finished, so the new screen loads
                    // its switches from the saved flag.
                    WhatsAppSpeak.this.startActivity(new Intent(WhatsAppSpeak.this, WhatsAppSpeak.class));
                    WhatsAppSpeak.this.finish();
                    // Clears any copy still queued so the poller cannot run again for the finished
                    // activity.
                    WhatsAppSpeak.this.handler.removeCallbacks(WhatsAppSpeak.this.policyAccessChecker);
                    return;
                }
                // Not granted yet, so check again in 500 ms; this repeats until access is granted
                // or onDestroy removes the callback.
                WhatsAppSpeak.this.handler.postDelayed(this, 500L);
            }
        }
    };

    /**
     * Yes starts the poller and opens the system access page; No reverts the silent switch.
     */
    private void showPolicyAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please enable this permission so we can announce your Sms sender name and sms content while your phone is on silent mode.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Handler handler = WhatsAppSpeak.this.handler;
                if (handler != null) {
                    // Removing before posting keeps at most one poller queued, even if Yes is
                    // pressed in more than one dialog.
                    handler.removeCallbacks(WhatsAppSpeak.this.policyAccessChecker);
                }
                if (handler != null) {
                    handler.post(WhatsAppSpeak.this.policyAccessChecker);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                        // The settings page is not kept in the back stack once the user leaves it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        WhatsAppSpeak.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                // Unchecking fires the silent switch listener, which saves false and shows the
                // Deactivated toast.
                WhatsAppSpeak.this.silentModeSwitch.setChecked(false);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_whatsapp_announcer);
        this.prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        this.settingsPrefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        this.handler = new Handler();
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.messageContentSwitch = (SwitchCompat) findViewById(R.id.whatsAppMessageContent);
        this.senderNameSwitch = (SwitchCompat) findViewById(R.id.whatsAppSenderName);
        this.silentModeSwitch = (SwitchCompat) findViewById(R.id.silent_mode_announce_whats);
        this.vibrateModeSwitch = (SwitchCompat) findViewById(R.id.announce_vibrate_mode_whats);
        // Switch states are loaded before any listener is attached, so restoring them saves
        // nothing, shows no toast and sends no service intent.
        this.vibrateModeSwitch.setChecked(this.prefs.getBoolean("AnnouncewhileVibrateModeWhats", false));
        this.silentModeSwitch.setChecked(this.prefs.getBoolean("AnnouncewhileSilentModeWhats", false));
        this.senderNameSwitch.setChecked(this.prefs.getBoolean("whatsAppSenderName", false));
        this.messageContentSwitch.setChecked(this.prefs.getBoolean("whatsAppMessageContent", false));
        // If either WhatsApp option was saved on, the service is started every time this screen
        // opens on API 26+.
        if ((this.prefs.getBoolean("whatsAppSenderName", false) || this.prefs.getBoolean("whatsAppMessageContent", false)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, JzzSMSAnnouncer_Service.class));
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsAppSpeak.this.finish();
            }
        });
        this.senderNameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Intent intent;
                if (isChecked) {
                    // The flag is saved before the version check, so on API 25 and below the
                    // option is stored but no intent is sent.
                    WhatsAppSpeak.this.prefs.edit().putBoolean("whatsAppSenderName", true).apply();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    intent = new Intent(WhatsAppSpeak.this, JzzSMSAnnouncer_Service.class);
                } else {
                    WhatsAppSpeak.this.prefs.edit().putBoolean("whatsAppSenderName", false).apply();
                    // The key was just saved false, so this reads the remaining flags; the stop
                    // intent is sent only on API 26+ and only when none of the WhatsApp, SMS,
                    // SMS-content or battery flags is set. Example: "sms" true gives an early
                    // return, and no intent is sent.
                    if (WhatsAppSpeak.this.prefs.getBoolean("whatsAppSenderName", false) || WhatsAppSpeak.this.prefs.getBoolean("whatsAppMessageContent", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("sms", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("smscontent", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("isBatteryAnnounce", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    intent = new Intent(WhatsAppSpeak.this, JzzSMSAnnouncer_Service.class);
                    intent.putExtra("events", "stop");
                    intent.putExtra("type", "whatsAppAnnouncing");
                }
                WhatsAppSpeak.this.startForegroundService(intent);
            }
        });
        this.messageContentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Intent intent;
                if (isChecked) {
                    WhatsAppSpeak.this.prefs.edit().putBoolean("whatsAppMessageContent", true).apply();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    intent = new Intent(WhatsAppSpeak.this, JzzSMSAnnouncer_Service.class);
                    // Unlike the sender-name switch, this start intent carries a "start" extra of
                    // false, and the stop intent below has no "type" extra.
                    intent.putExtra("start", false);
                } else {
                    WhatsAppSpeak.this.prefs.edit().putBoolean("whatsAppMessageContent", false).apply();
                    if (WhatsAppSpeak.this.prefs.getBoolean("whatsAppSenderName", false) || WhatsAppSpeak.this.prefs.getBoolean("whatsAppMessageContent", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("sms", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("smscontent", false) || WhatsAppSpeak.this.settingsPrefs.getBoolean("isBatteryAnnounce", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return;
                    }
                    intent = new Intent(WhatsAppSpeak.this, JzzSMSAnnouncer_Service.class);
                    intent.putExtra("events", "stop");
                }
                WhatsAppSpeak.this.startForegroundService(intent);
            }
        });
        this.silentModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    NotificationManager notificationManager = (NotificationManager) WhatsAppSpeak.this.getSystemService("notification");
                    // Without the grant on API 23+, nothing is saved and the switch stays shown on
                    // while the dialog is open; the No button or onResume later unchecks it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                        WhatsAppSpeak.this.showPolicyAccessDialog();
                        return;
                    } else {
                        WhatsAppSpeak.this.prefs.edit().putBoolean("AnnouncewhileSilentModeWhats", true).apply();
                        Toast.makeText(WhatsAppSpeak.this.getApplicationContext(), "Speak on Silent Activated", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                WhatsAppSpeak.this.prefs.edit().putBoolean("AnnouncewhileSilentModeWhats", false).apply();
                Toast.makeText(WhatsAppSpeak.this.getApplicationContext(), "Speak on Silent Deactivated", Toast.LENGTH_SHORT).show();
            }
        });
        this.vibrateModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    WhatsAppSpeak.this.prefs.edit().putBoolean("AnnouncewhileVibrateModeWhats", true).apply();
                    Toast.makeText(WhatsAppSpeak.this.getApplicationContext(), "Speak in Vibrate Mode Activated", Toast.LENGTH_SHORT).show();
                    return;
                }
                WhatsAppSpeak.this.prefs.edit().putBoolean("AnnouncewhileVibrateModeWhats", false).apply();
                Toast.makeText(WhatsAppSpeak.this.getApplicationContext(), "Speak in Vibrate Mode Deactivated", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Handler handler = this.handler;
        if (handler != null) {
            // Removes any pending poller run so it does not keep firing after this activity is
            // gone.
            handler.removeCallbacks(this.policyAccessChecker);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the settings page without a grant unchecks the switch; if it was on, its
        // listener saves false and shows the Deactivated toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.notificationManager.isNotificationPolicyAccessGranted()) {
            this.silentModeSwitch.setChecked(false);
        }
    }
}
