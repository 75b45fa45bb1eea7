/*
 * Runs the home screen of the announcer app. Six ImageView switches mirror boolean flags: five
 * come from the "SpeakCallerName" preferences and color calling comes from AppSettings. Tiles open
 * each feature's settings screen, a drawer holds the app links, and several guide, permission and
 * ad dialogs sit on top. Turning a feature on walks a fixed chain: runtime permissions (request
 * codes 11, 12, 13, 453 and 4533), then the call-screening role or default-dialer status (code
 * 101), then overlay or notification-listener access. The fields pendingRole, pendingAction,
 * overlayReturn and the ad-pending flags record which step to finish when the user comes back.
 * onRequestPermissionsResult, onActivityResult and onResume finish those steps, and onResume also
 * redraws every switch and restarts the announcer service whenever any announcer flag is set.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.miritra.callerid.name.sms.announcer.free.n.SliderPagerAdapter;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.ActivityMainColor;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzSelectedThemes;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.BatteryAnnounceService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.Announcer_list_Activity;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.BatteryAlerts;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.WhatsAppSpeak;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_CallerNameSettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_FlashAlert_SettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_SettingsChoiceMenuFragment;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_SmsSpeakSettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_TorchLightActivity;
import com.miritra.callerid.name.sms.announcer.free.models.ModelSlider;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;
import com.miritra.callerid.name.sms.announcer.free.utils.ServiceUtils;

import dagger.Lazy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Drawer entries are plain layouts whose click listeners are set in onCreate. The navigation-item
 * callback required by the implemented interface returns false.
 */
public class ActivityHome_jzz extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    ImageView menuIcon;
    /**
     * All four preference files are opened in onCreate. speakerPrefs holds every announcer flag
     * the switches display. redmiPrefs, autoStartPrefs and guidePrefs record what the user did in
     * the device guide dialogs, such as "autoEnabled", "showAgain" and "isFirstTime".
     */
    SharedPreferences speakerPrefs, redmiPrefs, autoStartPrefs, guidePrefs;
    /**
     * References are kept so that dismiss buttons and onDestroy can close whichever dialog is
     * open. Several show methods assign the same field: settingsGuideDialog, lockScreenDialog and
     * autostartDialog are each reused by more than one guide. Opening a second guide therefore
     * replaces the stored reference to the first.
     */
    androidx.appcompat.app.AlertDialog permissionRequestDialog, rationaleDialog, rateDialog, exitDialog, autostartDialog, privacyDialog, settingsGuideDialog, lockScreenDialog;
    FirebaseFirestore firestore;
    /**
     * The switches are plain images, not toggle widgets. Their on/off look comes only from the
     * drawable Glide loads into them. Any code that changes a flag must also reload the matching
     * drawable, or the screen shows a stale state until onResume redraws everything.
     */
    ImageView callerSwitch, colorSwitch, smsSwitch, flashSwitch, batterySwitch, whatsappSwitch, helpIcon;
    RelativeLayout callerSpeakerLayout, colorCallLayout, smsSpeakerLayout, flashAlertLayout, flashLightLayout, announcerListLayout, batteryAnnounceLayout, whatsappAnnounceLayout;
    NativeAd nativeAd;
    /**
     * Read through get() at each use. It holds the color-call, caller-announce and rated flags,
     * which live outside speakerPrefs. The injection call in onCreate runs before any method here
     * touches it.
     */
    Lazy<AppSettings> appSettings;
    /**
     * Set next to each interstitial show() call. The ad's dismissal callback reads them to pick
     * the next screen: caller settings if callerAdPending is set, the color screen if
     * colorAdPending is set, otherwise the SMS settings screen.
     */
    boolean callerAdPending = false, colorAdPending = false;
    /**
     * Records which notification-access step the user left for. 1 and 11 mean SMS, 2 and 22 the
     * sender-name announcer, 3 and 33 battery. Tiles set the single-digit codes and switches the
     * double-digit ones. onResume handles each pair the same way: it sets the flag, starts the
     * service and resets the code to 0 once access is found.
     */
    int pendingAction = 0;
    /**
     * Set only when showOverlayDialog opens the overlay-permission settings. onResume turns color
     * calling on and clears this flag once the permission is seen as granted; until then it stays
     * true across resumes.
     */
    boolean overlayReturn = false;
    /**
     * 0 means no feature is pending, 1 the caller announcer and 2 color calling. onActivityResult
     * for code 101 enables the caller announcer for 0 or 1 and color calling for 2. After
     * permissions are granted, 0 leads to checkCallScreeningRole, while 1 or 2 show the screening
     * dialog directly.
     */
    int pendingRole = 0;
    /**
     * Reset to false each time the rate dialog opens and set by the first star change. The rate
     * button only acts once this is true.
     */
    boolean ratingSelected = false;
    /**
     * Null until a load succeeds, and null again once the ad has shown or a load has failed. Every
     * tile that uses it falls back to opening its screen directly when it is null.
     */
    InterstitialAd interstitialAd;
    /**
     * Written together just before a camera-permission dialog opens, recording whether the
     * flash-alert flow or the torch flow asked for it.
     */
    boolean flashAlertPending, torchPending;
    TemplateView adTemplate;
    /**
     * These two are platform AlertDialogs, unlike the appcompat dialogs above. screeningDialog is
     * shared by the screening and overlay dialogs. permissionDialog is shared by the camera and
     * notification-access dialogs, so only the most recent of each group can be dismissed through
     * its field.
     */
    AlertDialog screeningDialog, permissionDialog;
    /**
     * These are the defaults for the four promoted entries in the exit dialog: store links,
     * display names and icon URLs. fetchAdConfig overwrites all twelve whenever the remote
     * document exists.
     */
    String firstAdLink = "https://play.google.com/store/apps/details?id=com.example.announcer";
    String secondAdLink = "https://play.google.com/store/apps/details?id=com.example.callerid&hl=en&gl=US";
    String thirdAdLink = "https://play.google.com/store/apps/details?id=com.example.survival";
    String forthAdLink = "https://play.google.com/store/apps/details?id=com.example.puzzle";
    String firstAdIconUrl = "";
    String secondAdIconUrl = "";
    String thirdAdIconUrl = "";
    String forthAdIconUrl = "";
    String firstAdName = "Call Announcer";
    String secondAdName = "Caller ID";
    String thirdAdName = "Survival";
    String forthAdName = "Puzzle Sorting";
    /**
     * privacyTextView and privacyText are set fresh by showPrivacyDialog. loadPrivacyText fills
     * privacyText on a worker thread, and showPrivacyText renders it on the main thread.
     */
    TextView adPlaceText, privacyTextView;
    StringBuilder privacyText;
    ScrollView privacyScroll;
    /**
     * Drawer entry layouts. onCreate looks up each one and wires it to open a screen or link, then
     * close the drawer.
     */
    LinearLayout contactThemesLayout, settingsLayout, faqLayout, privacyLayout, rateLayout, shareLayout, moreLayout, suggestedLayout;

    /**
     * Requests the call-screening role on API 29 and above, under request code 101, which
     * onActivityResult handles. Below API 29 it does nothing. On API 28, showScreeningDialog calls
     * requestDefaultDialer instead.
     */
    private void requestCallScreeningRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
            // When the role is already held no intent is launched, so onActivityResult does not
            // run and the pending feature is not switched on from here.
            if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * Binds the six switch views and loads each one's on or off drawable from stored state. The
     * SMS switch counts as on when either "sms" or "smscontent" is set, and the sender-name switch
     * when either of its two keys is set. onResume later redraws these two from "sms" and
     * "whatsAppSenderName" alone.
     */
    private void loadSwitchStates() {
        // Must run before setSwitchListeners, which attaches listeners to these fields. onCreate
        // calls the two in that order.
        callerSwitch = findViewById(R.id.switchAnnouncer);
        colorSwitch = findViewById(R.id.switchColorCalling);
        smsSwitch = findViewById(R.id.switchSMS);
        flashSwitch = findViewById(R.id.switchFlash);
        batterySwitch = findViewById(R.id.switchBattery);
        whatsappSwitch = findViewById(R.id.switchWhatsapp);

        // Load each state using Glide

        (speakerPrefs.getBoolean("call", false)
                ? Glide.with(this).load(R.drawable.switch_callannouncer)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(callerSwitch);

        (appSettings.get().isColorCallEnabled()
                ? Glide.with(this).load(R.drawable.switch_colorcall)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(colorSwitch);

        (speakerPrefs.getBoolean("sms", false) || speakerPrefs.getBoolean("smscontent", false)
                ? Glide.with(this).load(R.drawable.switch_smsannouncer)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(smsSwitch);

        (speakerPrefs.getBoolean("whatsAppSenderName", false) || speakerPrefs.getBoolean("whatsAppMessageContent", false)
                ? Glide.with(this).load(R.drawable.switch_whatsappannouncer)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(whatsappSwitch);

        (speakerPrefs.getBoolean("isBatteryAnnounce", false)
                ? Glide.with(this).load(R.drawable.switch_batteryannouncer)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(batterySwitch);

        (speakerPrefs.getBoolean("isFlashEnabled", false)
                ? Glide.with(this).load(R.drawable.switch_flashalert)
                : Glide.with(this).load(R.drawable.switch_disabled)
        ).into(flashSwitch);

    }

    /**
     * Attaches one tap handler per switch. Each handler reads the current flag, walks the
     * permission and access checks for the running API level, and then either flips the flag,
     * redraws the switch and shows a toast, or opens the dialog for the missing step and records
     * what to finish later.
     */
    private void setSwitchListeners() {
        // The caller switch's chain depends on the API level. On 29 and above: phone-state
        // permission (with ANSWER_PHONE_CALLS) under code 11, then contacts under code 12, then
        // the screening role. On 28, being the default dialer replaces the role. From 23 to 27
        // only the two permissions are needed, and below 23 the tap flips the flag at once.
        callerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // RoleManager is fetched only in this branch because the role API
                            // starts at API 29.
                            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                // Each tap asks for only one thing. If phone state is missing,
                                // contacts is not checked; onRequestPermissionsResult chains from
                                // code 11 to code 12 and then to the role step.
                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                                    if (!speakerPrefs.getBoolean("call", false)) {
                                        // On this branch only the "call" preference is written.
                                        // The other enabling branches also set the caller flag in
                                        // AppSettings. Every disabling branch clears only the
                                        // preference.
                                        speakerPrefs.edit().putBoolean("call", true).apply();
                                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_callannouncer).into(callerSwitch);
                                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer enabled", Toast.LENGTH_SHORT).show();
                                    } else {
                                        speakerPrefs.edit().putBoolean("call", false).apply();
                                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(callerSwitch);
                                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer disabled", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Tells onActivityResult to switch the caller announcer on if
                                    // the user grants the role from the dialog that opens next.
                                    pendingRole = 1;
                                    showScreeningDialog();
                                }
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                // On API 28 the app must be the default dialer, checked through
                                // TelecomManager, before the caller flag can be toggled.
                                if (isDefaultDialer()) {
                                    if (!speakerPrefs.getBoolean("call", false)) {
                                        speakerPrefs.edit().putBoolean("call", true).apply();
                                        appSettings.get().setCallerAnnounceEnabled(true);
                                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer enabled", Toast.LENGTH_SHORT).show();
                                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_callannouncer).into(callerSwitch);
                                    } else {
                                        speakerPrefs.edit().putBoolean("call", false).apply();
                                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer disabled", Toast.LENGTH_SHORT).show();
                                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(callerSwitch);
                                    }
                                } else {
                                    pendingRole = 1;
                                    showScreeningDialog();
                                }
                            }
                        }

                    } else {
                        // From API 23 to 27 the request asks for phone state alone. Holding both
                        // permissions is enough to toggle, with no role or dialer step.
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!speakerPrefs.getBoolean("call", false)) {
                                    speakerPrefs.edit().putBoolean("call", true).apply();
                                    appSettings.get().setCallerAnnounceEnabled(true);
                                    Toast.makeText(ActivityHome_jzz.this, "Call Announcer enabled", Toast.LENGTH_SHORT).show();
                                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_callannouncer).into(callerSwitch);
                                } else {
                                    speakerPrefs.edit().putBoolean("call", false).apply();
                                    Toast.makeText(ActivityHome_jzz.this, "Call Announcer disabled", Toast.LENGTH_SHORT).show();
                                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(callerSwitch);
                                }
                            }
                        }

                    }
                } else {
                    // Below API 23 permissions are granted at install time, so the tap only flips
                    // the flag.
                    if (!speakerPrefs.getBoolean("call", false)) {
                        speakerPrefs.edit().putBoolean("call", true).apply();
                        appSettings.get().setCallerAnnounceEnabled(true);
                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer enabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_callannouncer).into(callerSwitch);
                    } else {
                        speakerPrefs.edit().putBoolean("call", false).apply();
                        Toast.makeText(ActivityHome_jzz.this, "Call Announcer disabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(callerSwitch);
                    }
                }
            }
        });

        // The color-call switch uses the same permission and role chain as the caller switch, then
        // also requires overlay permission. On API 29 and above the checks come before the toggle,
        // so a tap meant to disable color calling still opens the screening or overlay dialog if
        // either is missing.
        colorSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                                    // With pendingRole set to 2, a role grant reported to
                                    // onActivityResult turns color calling on rather than the
                                    // caller announcer.
                                    pendingRole = 2;
                                    showScreeningDialog();
                                } else {
                                    // A missing overlay permission opens the overlay dialog. That
                                    // dialog sets overlayReturn, so onResume enables color calling
                                    // after the user grants the permission in system settings.
                                    if (!Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                        showOverlayDialog();
                                    } else {
                                        if (!appSettings.get().isColorCallEnabled()) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                                appSettings.get().setColorCallEnabled(true);
                                                Toast.makeText(ActivityHome_jzz.this, "Color Calling enabled", Toast.LENGTH_SHORT).show();
                                                Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_colorcall).into(colorSwitch);
                                            } else {
                                                showOverlayDialog();
                                            }
                                        } else {
                                            appSettings.get().setColorCallEnabled(false);
                                            Toast.makeText(ActivityHome_jzz.this, "Color Calling disabled", Toast.LENGTH_SHORT).show();
                                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(colorSwitch);
                                        }
                                    }
                                }
                            }

                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (isDefaultDialer()) {
                                    if (!Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                        showOverlayDialog();
                                    } else {
                                        if (!appSettings.get().isColorCallEnabled()) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                                appSettings.get().setColorCallEnabled(true);
                                                Toast.makeText(ActivityHome_jzz.this, "Color Calling enabled", Toast.LENGTH_SHORT).show();
                                                Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_colorcall).into(colorSwitch);
                                            } else {
                                                showOverlayDialog();
                                            }
                                        } else {
                                            appSettings.get().setColorCallEnabled(false);
                                            Toast.makeText(ActivityHome_jzz.this, "Color Calling disabled", Toast.LENGTH_SHORT).show();
                                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(colorSwitch);
                                        }
                                    }
                                } else {
                                    // On API 28 the default-dialer check stands in for the role;
                                    // without it the screening dialog is shown with pendingRole
                                    // set to 2.
                                    pendingRole = 2;
                                    showScreeningDialog();
                                }
                            }
                        }

                    } else {
                        // From API 23 to 27 no role is needed. The API level is below 28 here, so
                        // the first operand of the enable test is true and enabling goes ahead
                        // without an overlay check.
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                // Unlike the API 28+ branches, this one checks the current state
                                // first, so disabling needs only the two permissions.
                                if (appSettings.get().isColorCallEnabled()) {
                                    appSettings.get().setColorCallEnabled(false);
                                    Toast.makeText(ActivityHome_jzz.this, "Color Calling disabled", Toast.LENGTH_SHORT).show();
                                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(colorSwitch);
                                } else {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                        appSettings.get().setColorCallEnabled(true);
                                        Toast.makeText(ActivityHome_jzz.this, "Color Calling enabled", Toast.LENGTH_SHORT).show();
                                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_colorcall).into(colorSwitch);
                                    } else {
                                        showOverlayDialog();
                                    }
                                }
                            }
                        }

                    }
                } else {
                    // Below API 23 the same toggle runs with no permission checks. The API level
                    // is below 28, so enabling never reaches showOverlayDialog.
                    if (appSettings.get().isColorCallEnabled()) {
                        appSettings.get().setColorCallEnabled(false);
                        Toast.makeText(ActivityHome_jzz.this, "Color Calling disabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(colorSwitch);
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                            appSettings.get().setColorCallEnabled(true);
                            Toast.makeText(ActivityHome_jzz.this, "Color Calling enabled", Toast.LENGTH_SHORT).show();
                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_colorcall).into(colorSwitch);
                        } else {
                            showOverlayDialog();
                        }
                    }
                }
            }
        });

        // The SMS switch keys its on/off decision on "sms" alone. On API 23+, turning it on needs
        // notification-listener access. Without access, pendingAction becomes 11 and onResume
        // finishes the job once access is present. Turning it off clears the flag and asks
        // stopForegroundAnnouncer whether the shared service can stop.
        smsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!speakerPrefs.getBoolean("sms", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!isNotificationListenerEnabled()) {
                            pendingAction = 11;
                            showSmsDialog();
                        } else {
                            // The flag is written before the service starts, so the service sees
                            // "sms" as on when it starts.
                            speakerPrefs.edit().putBoolean("sms", true).apply();
                            Toast.makeText(ActivityHome_jzz.this, "SMS Announcer enabled", Toast.LENGTH_SHORT).show();
                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_smsannouncer).into(smsSwitch);

                            // The foreground service is started only from API 26. From API 23 to
                            // 25 nothing starts here, and onResume's restart check starts the
                            // service only from API 28.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                                startForegroundService(serviceIntent);
                            }
                        }
                    } else {
                        // Below API 23 the flag is set with no access check and no service start.
                        speakerPrefs.edit().putBoolean("sms", true).apply();
                        Toast.makeText(ActivityHome_jzz.this, "SMS Announcer enabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_smsannouncer).into(smsSwitch);
                    }
                } else {
                    speakerPrefs.edit().putBoolean("sms", false).apply();
                    Toast.makeText(ActivityHome_jzz.this, "SMS Announcer disabled", Toast.LENGTH_SHORT).show();
                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(smsSwitch);

                    // Stop the announcer service if no announcer needs it anymore
                    stopForegroundAnnouncer(1); // Pass 1 for SMS announcer
                }
            }
        });

        // The sender-name switch. Its first enable ever turns on both the sender and the content
        // keys; later enables turn on only the sender key and keep the content key's last value.
        // Disabling clears only the sender key, then asks stopForegroundAnnouncer with type 2.
        whatsappSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!speakerPrefs.getBoolean("whatsAppSenderName", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!isNotificationListenerEnabled()) {
                            // 22 marks a switch-started request. onResume applies the same
                            // first-time logic as the enable path below once access is granted.
                            pendingAction = 22;
                            showWhatsappDialog();
                        } else {
                            // "isFirstTimeWhatsapp" defaults to true. On the first enable it
                            // becomes false and both announce keys become true. If the user later
                            // disables the switch and taps it again, only "whatsAppSenderName" is
                            // set.
                            if (speakerPrefs.getBoolean("isFirstTimeWhatsapp", true)) {
                                speakerPrefs.edit().putBoolean("isFirstTimeWhatsapp", false).apply();
                                speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                                speakerPrefs.edit().putBoolean("whatsAppMessageContent", true).apply();
                            } else {
                                speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                            }
                            Toast.makeText(ActivityHome_jzz.this, "WhatsApp Announcer enabled", Toast.LENGTH_SHORT).show();
                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_whatsappannouncer).into(whatsappSwitch);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Sends no extra, so the service gets the same start intent as for
                                // SMS.
                                Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                                startForegroundService(serviceIntent);
                            }
                        }
                    } else {
                        if (speakerPrefs.getBoolean("isFirstTimeWhatsapp", true)) {
                            speakerPrefs.edit().putBoolean("isFirstTimeWhatsapp", false).apply();
                            speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                            speakerPrefs.edit().putBoolean("whatsAppMessageContent", true).apply();
                        } else {
                            speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                        }
                        Toast.makeText(ActivityHome_jzz.this, "WhatsApp Announcer enabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_whatsappannouncer).into(whatsappSwitch);
                    }
                } else {
                    speakerPrefs.edit().putBoolean("whatsAppSenderName", false).apply();
                    Toast.makeText(ActivityHome_jzz.this, "WhatsApp Announcer disabled", Toast.LENGTH_SHORT).show();
                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(whatsappSwitch);

                    // Stop the announcer service if no announcer needs it anymore
                    stopForegroundAnnouncer(2); // Pass 2 for WhatsApp announcer
                }
            }
        });

        // The battery switch. The first enable sets both "batteryFullSpeak" and "batteryLowSpeak".
        // Later enables set only the full-charge flag, leaving the low-charge flag as it was. The
        // service differs by API level: from API 26 the shared foreground service is started with
        // the event "startBattery", and below that BatteryAnnounceService is started.
        batterySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!speakerPrefs.getBoolean("isBatteryAnnounce", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!isNotificationListenerEnabled()) {
                            // 33 marks a switch-started request. onResume enables battery
                            // announcing and starts the matching service once notification access
                            // is present.
                            pendingAction = 33;
                            showBatteryDialog();
                        } else {
                            Toast.makeText(ActivityHome_jzz.this, "Battery Announcer enabled", Toast.LENGTH_SHORT).show();

                            if (speakerPrefs.getBoolean("isFirstTimeBattery", true)) {
                                speakerPrefs.edit().putBoolean("isFirstTimeBattery", false).apply();
                                speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                                speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                                speakerPrefs.edit().putBoolean("batteryLowSpeak", true).apply();
                            } else {
                                speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                                speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                            }
                            Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_batteryannouncer).into(batterySwitch);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                                // The "events" extra tells the shared service which task to start;
                                // the battery task uses the value "startBattery".
                                serviceIntent.putExtra("events", "startBattery");
                                startForegroundService(serviceIntent);
                            } else {
                                Intent batteryIntent = new Intent(ActivityHome_jzz.this, BatteryAnnounceService.class);
                                startService(batteryIntent);
                            }
                        }
                    } else {
                        // Below API 23 the same first-time logic runs, and the older service is
                        // always started.
                        if (speakerPrefs.getBoolean("isFirstTimeBattery", true)) {
                            speakerPrefs.edit().putBoolean("isFirstTimeBattery", false).apply();
                            speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                            speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                            speakerPrefs.edit().putBoolean("batteryLowSpeak", true).apply();
                        } else {
                            speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                            speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                        }
                        Toast.makeText(ActivityHome_jzz.this, "Battery Announcer enabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_batteryannouncer).into(batterySwitch);

                        Intent batteryIntent = new Intent(ActivityHome_jzz.this, BatteryAnnounceService.class);
                        startService(batteryIntent);
                    }
                } else {
                    // After clearing the flag, stopForegroundAnnouncer(3) sends a stop only if the
                    // SMS and sender-name flags are also off. That stop intent carries no type
                    // extra.
                    speakerPrefs.edit().putBoolean("isBatteryAnnounce", false).apply();
                    Toast.makeText(ActivityHome_jzz.this, "Battery Announcer disabled", Toast.LENGTH_SHORT).show();
                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(batterySwitch);

                    // Stop the announcer service if no announcer needs it anymore
                    stopForegroundAnnouncer(3); // Pass 3 for Battery announcer
                }
            }
        });

        // Flash alert counts as on if either "isFlashEnabled" or "flashAlertCaller" is true; both
        // are always written together here. On API 23+, turning it on without camera permission
        // opens the camera dialog, whose request code 4533 makes onRequestPermissionsResult set
        // both flags.
        flashSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!speakerPrefs.getBoolean("isFlashEnabled", false) && !speakerPrefs.getBoolean("flashAlertCaller", false)) {
                    // The dialog opens only when camera permission is missing and the API level is
                    // 23 or higher. In every other case the flags are set at once.
                    if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flashAlertPending = false;
                        torchPending = true;
                        showCameraDialog();
                    } else {
                        speakerPrefs.edit().putBoolean("flashAlertCaller", true).apply();
                        speakerPrefs.edit().putBoolean("isFlashEnabled", true).apply();
                        Toast.makeText(ActivityHome_jzz.this, "Flash Alert enabled", Toast.LENGTH_SHORT).show();
                        Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_flashalert).into(flashSwitch);
                    }

                } else {
                    speakerPrefs.edit().putBoolean("flashAlertCaller", false).apply();
                    speakerPrefs.edit().putBoolean("isFlashEnabled", false).apply();
                    Toast.makeText(ActivityHome_jzz.this, "Flash Alert disabled", Toast.LENGTH_SHORT).show();
                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_disabled).into(flashSwitch);
                }
            }
        });
    }

    /**
     * Returns true when at least one activity resolves the intent under MATCH_DEFAULT_ONLY,
     * meaning startActivity has a target. showAutostartDialog uses it to pick the first usable
     * entry from AutoStartIntents.INTENTS.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Reports a connection when the active network exists and is connected. A null
     * ConnectivityManager or no active network gives false. fetchAdConfig and the privacy-policy
     * drawer entry use it as a gate.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) ActivityHome_jzz.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected(); //no need to worry about null pointer, due to short-circuiting.
    }

    /**
     * Checks the secure setting that lists enabled notification listeners. The value is a
     * colon-separated list of flattened component names, such as "other.pkg/.L:this.pkg/.S". Any
     * entry whose package equals this app's package counts, whatever its class. An empty or
     * missing value gives false, and entries that fail to unflatten are skipped.
     */
    private boolean isNotificationListenerEnabled() {
        String packageName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Treats a successful getPackageInfo lookup as installed and NameNotFoundException as not
     * installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Renders the gathered text as HTML and lets its links be tapped. It touches a view, so
     * loadPrivacyText posts it to the main looper instead of calling it directly.
     */
    private void showPrivacyText() {
        Log.i("lengthL", "run: asdaca" + privacyText.length());
        privacyTextView.setText(Html.fromHtml(privacyText.toString().trim()));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs on the worker thread started by showPrivacyDialog. It reads the "privacy.txt" asset
     * into privacyText and then hands rendering to the main thread. On an IOException the stack
     * trace is printed and whatever was already appended is still shown.
     */
    private void loadPrivacyText() {
        try {
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(getAssets().open("privacy.txt")));

            String line;
            // readLine strips line endings and nothing is appended between lines. Two source lines
            // "a" and "b" become "ab", so any line breaks must come from the HTML markup itself.
            while ((line = in.readLine()) != null) {
                privacyText.append(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // View updates must happen on the UI thread, so rendering is posted to a Handler bound to
        // the main looper rather than run on this worker thread.
        Handler mainHandler = new Handler(getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showPrivacyText();
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Builds the privacy dialog and starts reading the asset in the background. The text appears
     * once the posted render runs, which may be after the dialog is already visible.
     */
    private void showPrivacyDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.privacy_dialog, null);
        builder.setView(viewDialog);

        privacyTextView = viewDialog.findViewById(R.id.privacyData);
        // A new builder on every open keeps text from an earlier open from being appended twice.
        // It must exist before the thread starts, because loadPrivacyText appends to this field.
        privacyText = new StringBuilder();

        privacyScroll = viewDialog.findViewById(R.id.scrollEnd);
        privacyScroll.setScrollbarFadingEnabled(false);

        Thread thread = new Thread(this::loadPrivacyText);
        thread.start();

        try {
            privacyDialog = builder.create();
            if (privacyDialog.getWindow() != null) {
                privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView btn = viewDialog.findViewById(R.id.privacyButton);
        // A freshly created dialog is not showing, so this normally reaches show(). The same
        // create-then-toggle pattern is repeated in every dialog builder below.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        } else {
            if (privacyDialog != null) {
                privacyDialog.show();
            }
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
            }
        });

    }

    /**
     * Builds the rating dialog, which cannot be dismissed by back or outside taps. A Lottie
     * animation plays first, then gives way to the star bar. The rate button stays inactive until
     * a star is picked. Everything is wrapped in try blocks, so a failure only prints a stack
     * trace.
     */
    private void showRateDialog() {
        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutInflater != null) {
                // Cleared on every open, so a choice from an earlier open cannot unlock the rate
                // button.
                ratingSelected = false;
                View viewDialog = layoutInflater.inflate(R.layout.rateus_dialog, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (viewDialog != null) {
                    try {
                        builder.setView(viewDialog);

                        rateDialog = builder.create();

                        if (rateDialog.getWindow() != null) {
                            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                        ImageView bringFront = viewDialog.findViewById(R.id.rateTop);
                        bringFront.bringToFront();

                        TextView rateUs = viewDialog.findViewById(R.id.rateUsAllow);
                        TextView noThanks = viewDialog.findViewById(R.id.noThanks);
                        MaterialRatingBar ratingBar = viewDialog.findViewById(R.id.rateStars);
                        LottieAnimationView lottieAnimationView = viewDialog.findViewById(R.id.lottieStars);

                        // When the star animation ends, the animation view is hidden and the real
                        // rating bar is revealed in its place.
                        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                lottieAnimationView.setVisibility(View.GONE);
                                ratingBar.setVisibility(View.VISIBLE);
                            }
                        });

                        noThanks.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rateDialog.dismiss();
                            }
                        });

                        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
                            @Override
                            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                                rateUs.setTextColor(getResources().getColor(R.color.mainScreen));
                                rateUs.setBackgroundResource(R.drawable.rate_back_but);
                                ratingSelected = true;
                                // Ratings above 3 relabel the button "Rate Us" and lower ones
                                // "Feedback". 3.5 gives "Rate Us" and exactly 3.0 gives
                                // "Feedback". The click handler repeats the same threshold.
                                if (rating > 3.0) {
                                    rateUs.setText("Rate Us");
                                } else {
                                    rateUs.setText("Feedback");
                                }
                            }
                        });

                        rateUs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ratingSelected) {
                                    if (appSettings.get() != null) {
                                        // The dialog marks the app as rated on any confirmed
                                        // rating, high or low, before choosing a destination.
                                        appSettings.get().setRated(true);
                                    }
                                    // Ratings above 3 open this app's store page by its package
                                    // name. The else branch builds a mailto URI with the app name
                                    // as the URL-encoded subject and sends it with ACTION_SENDTO,
                                    // so only mail-capable apps handle it.
                                    if (ratingBar.getRating() > 3.0) {
                                        try {
                                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(goToMarket);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // send feedback by e-mail
                                        String url = "mailto:support@feedback.example?&subject=" + Uri.encode(getString(R.string.app_name)) + "&body=" + "";

                                        Intent gmail = new Intent(Intent.ACTION_SENDTO);
                                        gmail.setData(Uri.parse(url));

                                        startActivity(gmail);
                                    }
                                    rateDialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Please select stars first.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        rateDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds a retry dialog for a denied permission. "Re-try" asks again only if the permission is
     * still missing: "call" requests phone state under code 11, and "contact" requests contacts
     * under code 12. Any other type only dismisses. The request result goes back through
     * onRequestPermissionsResult, which can show this dialog again on a second denial.
     */
    private androidx.appcompat.app.AlertDialog buildPermissionDialog(
            Context context,
            String dialogType,
            String dialogMessage) {

        // Instantiate an AlertDialog.Builder with its constructor
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setTitle("Permission Request").setMessage(dialogMessage).setPositiveButton("Re-try", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                switch (dialogType) {
                    case "call":
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                            // From API 28 ANSWER_PHONE_CALLS is requested along with phone state,
                            // and from 23 to 27 phone state alone. Below 23 nothing is requested.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 11);
                            }
                        }
                        break;
                    case "contact":
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ActivityHome_jzz.this, new String[]{Manifest.permission.READ_CONTACTS}, 12);
                        }
                        break;
                }

                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Shows a menu dialog, not cancelable by back or outside taps, with three rows that open the
     * autostart, lock-screen and protected-apps guides. The exit icon closes it. Each sub-guide
     * opens on top while this dialog stays open beneath it.
     */
    private void showXiaomiGuide() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_redmi_dialog, null);
        builder.setView(viewDialog);

        ImageView exit = viewDialog.findViewById(R.id.dialog_exit);
        LinearLayout autoStart = viewDialog.findViewById(R.id.layout_autostart);
        LinearLayout lockScreen = viewDialog.findViewById(R.id.layout_show);
        LinearLayout protectedApps = viewDialog.findViewById(R.id.layout_protectedApps);

        try {
            settingsGuideDialog = builder.create();
            if (settingsGuideDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                settingsGuideDialog.getWindow().setBackgroundDrawable(inset);
                // setCancelable is applied only when a window exists, together with the background
                // inset.
                settingsGuideDialog.setCancelable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
            settingsGuideDialog.dismiss();
        } else {
            if (settingsGuideDialog != null) {
                settingsGuideDialog.show();
            }
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
                    settingsGuideDialog.dismiss();
                }
            }
        });

        autoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoStartGuide();
            }
        });

        lockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockScreenGuide();
            }
        });

        protectedApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtectedAppsGuide();
            }
        });
    }

    /**
     * Shows the autostart dialog with a "don't show again" box. The box is hidden on the very
     * first open, and that open also marks "isFirstTime" false. It is hidden for good once
     * "autoEnabled" is true. Example: first open, hidden; second open with autoEnabled still
     * false, visible.
     */
    private void showAutostartDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_autostart, null);
        builder.setView(viewDialog);

        Button button = viewDialog.findViewById(R.id.btnOpenSettings);
        CheckBox checkBox = viewDialog.findViewById(R.id.checkbox);
        ImageView guideImage = viewDialog.findViewById(R.id.guideImage);
        TextView desc = viewDialog.findViewById(R.id.guideDesc);

        if (guidePrefs.getBoolean("isFirstTime", true)) {
            checkBox.setVisibility(View.GONE);
            guidePrefs.edit().putBoolean("isFirstTime", false).apply();
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        if (guidePrefs.getBoolean("autoEnabled", false)) {
            checkBox.setVisibility(View.GONE);
        }

        // The box's checked state is the inverse of "showAgain", which defaults to true and so
        // starts unchecked. The listener below writes the inverse back.
        if (guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        try {
            settingsGuideDialog = builder.create();
            if (settingsGuideDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                settingsGuideDialog.getWindow().setBackgroundDrawable(inset);
                settingsGuideDialog.setCancelable(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
            settingsGuideDialog.dismiss();
        } else {
            if (settingsGuideDialog != null) {
                settingsGuideDialog.show();
            }
        }

        // For one manufacturer string on API 26+, the guide picture and text change depending on
        // whether a specific system package is installed. The button handler below checks the same
        // condition.
        if ("INFINIX MOBILITY LIMITED".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = getPackageManager();
            if (isPackageInstalled("com.transsion.phonemaster", packageManager)) {
                guideImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_guide_img));
                desc.setText("Auto Start permission must be enabled from Auto Start Management in Phone Master for Call Announcer app to work properly");
            } else {
                desc.setText("Auto Start permission must be enabled from Auto Start Management for call announcer app to work properly");
            }
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });

        // The first intent the device can handle sets the button's listener and ends the loop
        for (Intent intent : AutoStartIntents.INTENTS) {
            // The first resolvable intent gets a listener that stores "autoEnabled", closes the
            // dialog and launches the intent. For one manufacturer string the intent is swapped
            // for a fixed component. If no intent resolves, each pass of the else branch replaces
            // the listener with the same fallback, so the last one set remains. An empty INTENTS
            // array leaves the button with no listener.
            if (canHandleIntent(this, intent)) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guidePrefs.edit().putBoolean("autoEnabled", true).apply();

                        if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
                            settingsGuideDialog.dismiss();
                        }

                        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startActivity(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")));
                        } else {
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                break;
            } else {
                // For this manufacturer string the fallback opens the same fixed startup-manager
                // component used above.
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guidePrefs.edit().putBoolean("autoEnabled", true).apply();

                            if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
                                settingsGuideDialog.dismiss();
                            }

                            startActivity(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")));
                        }
                    });
                } else {

                // The general fallback tries manufacturer-specific settings screens. Two
                // manufacturer strings each have nested try blocks, and each failed startActivity
                // moves on to the next candidate component. Any other device only gets an "Already
                // Enabled" toast and the dialog is closed.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guidePrefs.edit().putBoolean("autoEnabled", true).apply();

                        if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
                            settingsGuideDialog.dismiss();
                        }

                        // This branch launches a system app by its launch intent, only after
                        // confirming the package is installed. Any exception from the launch is
                        // caught and logged.
                        if ("INFINIX MOBILITY LIMITED".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            PackageManager packageManager = getPackageManager();
                            if (isPackageInstalled("com.transsion.phonemaster", packageManager)) {
                                Log.d("infinixTesting", "isInstalled");
                                try {
                                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.transsion.phonemaster");
                                    startActivity(launchIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("infinixTesting", "Error : " + e.getMessage());
                                }
                            }

                        } else if (Build.MANUFACTURER.contains("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                                startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                        startActivity(intent);
                                    } catch (Exception exx) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                        } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                                startActivity(intent);
                            } catch (Exception e) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                        startActivity(intent);
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(ActivityHome_jzz.this, "Already Enabled", Toast.LENGTH_SHORT).show();

                            if (settingsGuideDialog != null && settingsGuideDialog.isShowing()) {
                                settingsGuideDialog.dismiss();
                            }

                        }
                    }
                });
                }
            }
        }
    }

    /**
     * Requests one native ad for the template view, using the ad unit id from resources. The load
     * listener keeps the newest ad and styles the template with a white background. The ad
     * listener switches between the template and a placeholder text. It looks up its views itself,
     * so it must run after setContentView; onDestroy destroys the last ad kept.
     */
    private void loadNativeAd() {
        adTemplate = findViewById(R.id.my_template);
        adPlaceText = findViewById(R.id.adPlaceText);
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.adMob_native_test_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // An earlier native ad is destroyed before the field is replaced, so only one live
                // ad is held at a time.
                if (ActivityHome_jzz.this.nativeAd != null) {
                    ActivityHome_jzz.this.nativeAd.destroy();
                }
                ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
                ActivityHome_jzz.this.nativeAd = nativeAd;

                NativeTemplateStyle.Builder styles = new NativeTemplateStyle.Builder();
                styles.withMainBackgroundColor(colorDrawable);
                NativeTemplateStyle mNativeStyle = styles.build();

                adTemplate.setStyles(mNativeStyle);
                adTemplate.setNativeAd(ActivityHome_jzz.this.nativeAd);
            }
        }).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // On failure the template is hidden and the placeholder text is shown instead.
                // onAdLoaded below does the reverse.
                Log.d("adTest", "failed : " + loadAdError.getMessage());
                adTemplate.setVisibility(View.GONE);
                adPlaceText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                Log.d("adTest", "loaded");
                adTemplate.setVisibility(View.VISIBLE);
                adPlaceText.setVisibility(View.GONE);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows a three-slide guide for one manufacturer, with an exit icon and a "don't show again"
     * box. The box can only appear while the pager reports the middle slide. Its checked state
     * mirrors "showAgain" the same way as in showAutostartDialog.
     */
    private void showOppoGuide() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_showlockscreen, null);
        builder.setView(viewDialog);

        // A one-element array so the anonymous Runnable and page listener can share and change the
        // index.
        final int[] i = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        CheckBox checkBox = viewDialog.findViewById(R.id.checkbox);
        ImageView imgExit = viewDialog.findViewById(R.id.imgExit);

        if (guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        try {
            lockScreenDialog = builder.create();
            if (lockScreenDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                lockScreenDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
            lockScreenDialog.dismiss();
        } else {
            if (lockScreenDialog != null) {
                lockScreenDialog.show();
            }
        }

        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });

        slides.add(new ModelSlider(R.drawable.oppo_1, "GO RECENTS", "When you drag three option will be shown in recent"));
        slides.add(new ModelSlider(R.drawable.oppo_2, "GO RECENTS", "Go to recent and drag app from bottom to top"));
        slides.add(new ModelSlider(R.drawable.oppo_3, "GO RECENTS", "Click lock icon and your app is pin in recent"));

        final ViewPager pager = viewDialog.findViewById(R.id.pager);
        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this, slides);
        pager.setAdapter(pagerAdapter);

        CircleIndicator indicator = viewDialog.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Advance the slider once after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The posted task passes i[0] before incrementing it, so it scrolls to the index
                // last stored by onPageSelected (0 if the user has not swiped) and leaves i[0] one
                // higher. The index is first reset to 0 when it equals 2.
                if (i[0] == 2) {
                    i[0] = 0;
                }
                pager.setCurrentItem(i[0]++, true);
            }
        }, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + 1);

                // Position 1 is the middle of three slides. onPageScrolled fires repeatedly while
                // scrolling, so "isFirstTime" is written again on each call.
                if (position + 1 == 2) {
                    Log.d("myPagerTesting", "isFirstTime :" + guidePrefs.getBoolean("isFirstTime", true));
                    Log.d("myPagerTesting", "autoEnabled :" + guidePrefs.getBoolean("autoEnabled", false));
                    guidePrefs.edit().putBoolean("isFirstTime", false).apply();

                    // apply() updates the in-memory preferences at once, so the "isFirstTime" read
                    // here already sees the false just written. Visibility therefore depends only
                    // on "autoEnabled": the box shows when it is false.
                    if (guidePrefs.getBoolean("autoEnabled", false) || guidePrefs.getBoolean("isFirstTime", true)) {
                        checkBox.setVisibility(View.GONE);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index in step with manual swipes, which the delayed task reads.
                i[0] = position;
            }
        });
    }

    /**
     * Runs on every onResume and only when a network is connected. It reads one Firestore document
     * in the "gpsAdsArea" collection. When the document exists, all twelve exit-dialog fields are
     * overwritten, and any field missing from the document becomes null because getString returns
     * null for absent fields. Exceptions thrown while setting up the read are caught and printed.
     */
    private void fetchAdConfig() {
        try {
            if (isNetworkConnected()) {
                DocumentReference docRef = firestore.collection("gpsAdsArea").document("gpsAdsList");

                docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        Log.d("valTest", "check 1");
                        if (task.isSuccessful()) {
                            Log.d("valTest", "check 2");
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d("valTest", "check 3");
                                // Remote field names use "sec" for the second entry, while the
                                // Java fields spell it "second".
                                firstAdLink = document.getString("firstAdLink");
                                secondAdLink = document.getString("secAdLink");
                                thirdAdLink = document.getString("thirdAdLink");
                                forthAdLink = document.getString("forthAdLink");

                                firstAdName = document.getString("firstAdName");
                                secondAdName = document.getString("secAdName");
                                thirdAdName = document.getString("thirdAdName");
                                forthAdName = document.getString("forthAdName");

                                firstAdIconUrl = document.getString("firstAdIconUrl");
                                secondAdIconUrl = document.getString("secAdIconUrl");
                                thirdAdIconUrl = document.getString("thirdAdIconUrl");
                                forthAdIconUrl = document.getString("forthAdIconUrl");

                                Log.d("valTest", "name 1 : " + document.getString("firstAdName"));
                                Log.d("valTest", "name 2 : " + document.getString("secAdName"));
                                Log.d("valTest", "name 3 : " + document.getString("thirdAdName"));

                            } else {
                                Log.i("firestoreDb", "onComplete: Successful Db NULL = ");
                            }

                            Log.i("firestoreDb", "onComplete: Successful Db Outer = ");
                        } else
                            Log.i("firestoreDb", "onComplete: Not Successful = ");
                    }

                });


                // The failure listener is attached to a separate get() call, not to the task whose
                // completion listener is above.
                docRef.get().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("valTest", "Error : " + e.getMessage(), e);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when permissions are already in place and no feature is pending. On API 29+ it checks
     * the screening role, and on API 28 the default-dialer status; below 28 it does nothing.
     * pendingRole stays 0, so a grant reported to onActivityResult turns the caller announcer on.
     */
    private void checkCallScreeningRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                    showScreeningDialog();
                }
            } else {
                if (!isDefaultDialer()) {
                    showScreeningDialog();
                }
            }
        }
    }

    /**
     * Shows a three-slide lock-screen guide. The settings button appears only while the pager
     * reports the third slide. Tapping it stores "showEnabled" in redmiPrefs, closes the guide and
     * opens this app's system details page through the package URI.
     */
    private void showLockScreenGuide() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_showlockscreen, null);
        builder.setView(viewDialog);

        final int[] i = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        Button button = viewDialog.findViewById(R.id.btnOpenSettings);

        try {
            lockScreenDialog = builder.create();
            if (lockScreenDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                lockScreenDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
            lockScreenDialog.dismiss();
        } else {
            if (lockScreenDialog != null) {
                lockScreenDialog.show();
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redmiPrefs.edit().putBoolean("showEnabled", true).apply();

                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        slides.add(new ModelSlider(R.drawable.img1, "Click on \n Other Permission", "Click on other permission of app to select show on lock screen"));
        slides.add(new ModelSlider(R.drawable.img2, "Click on \n Show Lock Screen", "Select show lock screen to allow access to this app"));
        slides.add(new ModelSlider(R.drawable.img3, "Allow \n Show on lock screen", "Allow show on lock screen for Call Announcer app to work properly."));

        final ViewPager pager = viewDialog.findViewById(R.id.pager);
        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this, slides);
        pager.setAdapter(pagerAdapter);

        CircleIndicator indicator = viewDialog.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Advance the slider once after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same delayed single scroll as in showOppoGuide, with the index reset at 3, the
                // slide count here.
                if (i[0] == 3) {
                    i[0] = 0;
                }
                pager.setCurrentItem(i[0]++, true);
            }
        }, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + 1);

                // position + 1 == 3 means position 2, the last of the three slides. The button is
                // shown only there.
                if (position + 1 == 3) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                i[0] = position;

                if (position == 3) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Builds a retry dialog with the type in the message. "call" gives "Please allow call
     * permission so that app can work properly." The dialog is kept in permissionRequestDialog so
     * onDestroy can dismiss it.
     */
    private void showPermissionDialog(String permissionType) {
        permissionRequestDialog = buildPermissionDialog(this, permissionType, "Please allow " + permissionType + " permission so that app can work properly.");
        permissionRequestDialog.show();
    }

    /**
     * Shows a four-slide guide for protected apps. The button appears only while the pager reports
     * the fourth slide, position 3. Tapping it closes the guide and opens the security-center
     * app's launch intent, but only after checking that package is installed.
     */
    private void showProtectedAppsGuide() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_showlockscreen, null);
        builder.setView(viewDialog);

        final int[] i = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        Button button = viewDialog.findViewById(R.id.btnOpenSettings);

        try {
            lockScreenDialog = builder.create();
            if (lockScreenDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                lockScreenDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
            lockScreenDialog.dismiss();
        } else {
            if (lockScreenDialog != null) {
                lockScreenDialog.show();
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redmiPrefs.getBoolean("protectedEnabled", false);

                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                PackageManager packageManager = getPackageManager();
                if (isPackageInstalled("com.miui.securitycenter", packageManager)) {
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.miui.securitycenter");
                        startActivity(launchIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        slides.add(new ModelSlider(R.drawable.protected_1, "Click on \n Other Settings", "Open Security App and click settings icon."));
        slides.add(new ModelSlider(R.drawable.protected_2, "Select \n Boost Speed", "Select boost speed option to enable protected apps"));
        slides.add(new ModelSlider(R.drawable.protected_3, "Select \n Lock Apps", "Select lock apps option to enable protected apps."));
        slides.add(new ModelSlider(R.drawable.protected_4, "Enable \n Caller Name Announcer", "Enable Call Announcer app to work properly."));

        final ViewPager pager = viewDialog.findViewById(R.id.pager);
        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this, slides);
        pager.setAdapter(pagerAdapter);

        CircleIndicator indicator = viewDialog.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Advance the slider once after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same delayed single scroll, with the index reset at 4 to match the four slides.
                if (i[0] == 4) {
                    i[0] = 0;
                }
                pager.setCurrentItem(i[0]++, true);
            }
        }, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + 1);

                if (position + 1 == 4) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                i[0] = position;

                if (position == 4) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Stops the shared foreground service only when the sender-name, "sms" and "isBatteryAnnounce"
     * flags are all off. Example: turning SMS off while battery is on sends nothing, and the
     * service keeps running. The onResume restart check also reads "smscontent" and
     * "whatsAppMessageContent".
     */
    private void stopForegroundAnnouncer(int type) {
        // Check if all announcers are disabled
        if (!speakerPrefs.getBoolean("whatsAppSenderName", false) &&
                !speakerPrefs.getBoolean("sms", false) &&
                !speakerPrefs.getBoolean("isBatteryAnnounce", false)) {

            // The stop is sent as an intent with the event "stop" through startForegroundService,
            // so it only happens from API 26. Below 26 nothing is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent i = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                i.putExtra("events", "stop");

                // Type 1 adds "smsAnnouncing" and type 2 adds "whatsAppAnnouncing". Type 3 sends
                // the stop with no type extra.
                if (type == 1) {
                    i.putExtra("type", "smsAnnouncing");
                } else if (type == 2) {
                    i.putExtra("type", "whatsAppAnnouncing");
                }

                startForegroundService(i);
            }
        }
    }

    /**
     * Opens a one-button autostart guide from the guide menu. The button stores "autoEnabled" in
     * redmiPrefs, closes the guide and tries a fixed autostart-management component. If that
     * component cannot be started, the exception is caught and printed.
     */
    private void showAutoStartGuide() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_autostart, null);
        builder.setView(viewDialog);

        Button button = viewDialog.findViewById(R.id.btnOpenSettings);

        try {
            autostartDialog = builder.create();
            if (autostartDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                autostartDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (autostartDialog != null && autostartDialog.isShowing()) {
            autostartDialog.dismiss();
        } else {
            if (autostartDialog != null) {
                autostartDialog.show();
            }
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                redmiPrefs.edit().putBoolean("autoEnabled", true).apply();

                if (autostartDialog != null && autostartDialog.isShowing()) {
                    autostartDialog.dismiss();
                }

                try {
                    startActivity(new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the exit dialog, which cannot be dismissed by back or outside taps. "No" closes it.
     * "Yes" calls finishAffinity, which finishes this activity and those below it in the task.
     * Four promoted entries show the current name fields and load icons from the URL fields,
     * falling back to bundled drawables when loading fails. Each entry opens its link field with
     * ACTION_VIEW inside a try block.
     */
    private void showExitDialog() {

        try {
            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                View viewDialog = layoutInflater.inflate(R.layout.dialog_back, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setCancelable(false);

                if (viewDialog != null) {
                    try {
                        builder.setView(viewDialog);
                        exitDialog = builder.create();
                        if (exitDialog.getWindow() != null) {
                            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                        TextView no = viewDialog.findViewById(R.id.txtNo);
                        TextView yes = viewDialog.findViewById(R.id.txtYes);
                        LinearLayout firstAdLayout = viewDialog.findViewById(R.id.btnAnnouncer);
                        LinearLayout secondAdLayout = viewDialog.findViewById(R.id.btnCallerID);
                        LinearLayout thirdAdLayout = viewDialog.findViewById(R.id.btnCallerApp);
                        LinearLayout forthAdLayout = viewDialog.findViewById(R.id.btnAnnouncer2);

                        TextView firstAdNameText = viewDialog.findViewById(R.id.firstAdName);
                        TextView secondAdNameText = viewDialog.findViewById(R.id.secAdName);
                        TextView thirdAdNameText = viewDialog.findViewById(R.id.thirdAdName);
                        TextView forthAdNameText = viewDialog.findViewById(R.id.fourthAdName);

                        ImageView firstAdImg = viewDialog.findViewById(R.id.adOneIcon);
                        ImageView secondAdImg = viewDialog.findViewById(R.id.adTwoIcon);
                        ImageView thirdAdImg = viewDialog.findViewById(R.id.adThirdIcon);
                        ImageView forthAdImg = viewDialog.findViewById(R.id.adFourthIcon);

                        // The values are whatever the fields hold now: defaults, or values from
                        // the last successful fetchAdConfig.
                        firstAdNameText.setText(firstAdName);
                        secondAdNameText.setText(secondAdName);
                        thirdAdNameText.setText(thirdAdName);
                        forthAdNameText.setText(forthAdName);

                        Glide.with(this).load(firstAdIconUrl).error(R.drawable.icon_ad_announcer).into(firstAdImg);
                        Glide.with(this).load(secondAdIconUrl).error(R.drawable.icon_ad_callerid).into(secondAdImg);
                        Glide.with(this).load(thirdAdIconUrl).error(R.drawable.icon_survival).into(thirdAdImg);
                        Glide.with(this).load(forthAdIconUrl).error(R.drawable.icon_puzzle).into(forthAdImg);

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (exitDialog != null && exitDialog.isShowing()) {
                                    exitDialog.dismiss();
                                }
                            }
                        });

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishAffinity();
                            }
                        });

                        firstAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(firstAdLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        secondAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(secondAdLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        thirdAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(thirdAdLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        forthAdLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri uri = Uri.parse(forthAdLink);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        exitDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Compares the system's default dialer package with this app's package, and returns false
     * below API 23 or without TelecomManager. The switches and tiles use it only on API 28 paths.
     */
    private boolean isDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
            return telecomManager != null && getPackageName().equals(telecomManager.getDefaultDialerPackage());
        }
        return false;
    }

    /**
     * Asks the user to let the app receive incoming numbers. On exactly API 28 the dialog asks to
     * become the default dialer, and on other levels it asks for the call-screening role. Allow
     * starts the matching system request under code 101 and does not close the dialog;
     * onActivityResult closes it on success. Deny just closes it.
     */
    private void showScreeningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.layout_screening, null);
        builder.setView(viewDialog);

        TextView txtTitle = viewDialog.findViewById(R.id.txtTitle);
        TextView txtSub = viewDialog.findViewById(R.id.txtSub);
        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            txtTitle.setText("Set Dialer");
            txtSub.setText("Your app must be default dialer app to fetch incoming number for announcing. This will not be used for any other purpose");
        } else {
            txtTitle.setText("Call Screening Service");
            txtSub.setText("Your app must be default call screening app to fetch incoming number for announcing. This will not be used for any other purpose");
        }

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 28, requestCallScreeningRole has nothing to do, because the role API
                // starts at 29.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                    if (!isDefaultDialer()) {
                        requestDefaultDialer();
                    }
                } else {
                    requestCallScreeningRole();
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screeningDialog != null && screeningDialog.isShowing()) {
                    screeningDialog.dismiss();
                }
            }
        });

        try {
            // Stored in screeningDialog so onActivityResult and onDestroy can close it.
            // showOverlayDialog reuses the same field.
            screeningDialog = builder.create();
            if (screeningDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                screeningDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (screeningDialog != null && screeningDialog.isShowing()) {
            screeningDialog.dismiss();
        } else {
            if (screeningDialog != null) {
                screeningDialog.show();
            }
        }

    }

    /**
     * Asks for camera permission for flash alerts. Allow requests CAMERA under code 4533 and
     * leaves the dialog open. onRequestPermissionsResult closes it, sets both flash flags and
     * redraws the switch once permission is granted. A denial only shows a toast.
     */
    private void showCameraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_camerapermission_flashalert, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4533);
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });

        try {
            permissionDialog = builder.create();
            if (permissionDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                permissionDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        } else {
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }

    }

    /**
     * Same as the flash-alert camera dialog, but with the torch layout and request code 453. A
     * grant opens the torch screen instead of setting flags.
     */
    private void showTorchCameraDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_camerapermission_torch, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 453);
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });

        try {
            permissionDialog = builder.create();
            if (permissionDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                permissionDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        } else {
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }

    }

    /**
     * Explains why battery announcing needs notification access. Allow closes the dialog and opens
     * the system notification-listener settings. The pendingAction value the caller set beforehand
     * (3 or 33) tells onResume what to enable when the user returns with access granted.
     */
    private void showBatteryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_notification_battery, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });

        try {
            permissionDialog = builder.create();
            if (permissionDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                permissionDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        } else {
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }

    }

    /**
     * Same flow as the battery dialog with the SMS layout; the caller sets pendingAction to 1 or
     * 11 first.
     */
    private void showSmsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_notification_sms, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });

        try {
            permissionDialog = builder.create();
            if (permissionDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                permissionDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        } else {
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }

    }

    /**
     * Same flow as the battery dialog with the sender-name layout; the caller sets pendingAction
     * to 2 or 22 first.
     */
    private void showWhatsappDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_notification_whatsapp, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                try {
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
        });

        try {
            permissionDialog = builder.create();
            if (permissionDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                permissionDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        } else {
            if (permissionDialog != null) {
                permissionDialog.show();
            }
        }

    }

    /**
     * Explains the overlay permission that color calling needs. On API 28+ when the permission is
     * missing, Allow closes the dialog, sets overlayReturn and opens the system overlay settings;
     * onResume then enables color calling once it sees the permission. Below API 28 Allow only
     * closes the dialog.
     */
    private void showOverlayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.layout_overlay, null);
        builder.setView(viewDialog);

        Button btnAllow = viewDialog.findViewById(R.id.btnAllow);
        Button btnDeny = viewDialog.findViewById(R.id.btnDeny);

        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screeningDialog != null && screeningDialog.isShowing()) {
                    screeningDialog.dismiss();
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (!Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                            overlayReturn = true;
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivity(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screeningDialog != null && screeningDialog.isShowing()) {
                    screeningDialog.dismiss();
                }
            }
        });

        try {
            // Reuses screeningDialog, so this dialog replaces any open screening dialog as the one
            // its buttons and onDestroy can close.
            screeningDialog = builder.create();
            if (screeningDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                screeningDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (screeningDialog != null && screeningDialog.isShowing()) {
            screeningDialog.dismiss();
        } else {
            if (screeningDialog != null) {
                screeningDialog.show();
            }
        }

    }

    /**
     * Shows a two-slide guide for one manufacturer. Both the button and the "don't show again" box
     * can appear only while the pager reports the second slide. The button stores "autoEnabled" in
     * guidePrefs and "isEnabled" in autoStartPrefs, closes the guide and opens a fixed
     * startup-manager component.
     */
    private void showHuaweiGuide() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View viewDialog = getLayoutInflater().inflate(R.layout.design_showlockscreen, null);
        builder.setView(viewDialog);

        final int[] i = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        Button button = viewDialog.findViewById(R.id.btnOpenSettings);
        CheckBox checkBox = viewDialog.findViewById(R.id.checkbox);
        ImageView imgExit = viewDialog.findViewById(R.id.imgExit);

        if (guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }

        try {
            lockScreenDialog = builder.create();
            if (lockScreenDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                lockScreenDialog.getWindow().setBackgroundDrawable(inset);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
            lockScreenDialog.dismiss();
        } else {
            if (lockScreenDialog != null) {
                lockScreenDialog.show();
            }
        }

        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePrefs.edit().putBoolean("autoEnabled", true).apply();
                autoStartPrefs.edit().putBoolean("isEnabled", true).apply();

                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                startActivity(new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")));
            }
        });

        slides.add(new ModelSlider(R.drawable.huawei2, "Make sure \n Call Announcer disable", "You need to disable call announcer from protected apps for app to work properly"));
        slides.add(new ModelSlider(R.drawable.huawei1, "Enable All", "Make sure to all all of them."));

        final ViewPager pager = viewDialog.findViewById(R.id.pager);
        SliderPagerAdapter pagerAdapter = new SliderPagerAdapter(this, slides);
        pager.setAdapter(pagerAdapter);

        CircleIndicator indicator = viewDialog.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Advance the slider once after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (i[0] == 2) {
                    i[0] = 0;
                }
                pager.setCurrentItem(i[0]++, true);
            }
        }, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + 1);

                // Position 1 is the second and last slide, so the button shows there. The box
                // follows the same apply-then-read rule as in showOppoGuide: it is visible only
                // while "autoEnabled" is false.
                if (position + 1 == 2) {
                    Log.d("myPagerTesting", "isFirstTime :" + guidePrefs.getBoolean("isFirstTime", true));
                    Log.d("myPagerTesting", "autoEnabled :" + guidePrefs.getBoolean("autoEnabled", false));

                    button.setVisibility(View.VISIBLE);
                    guidePrefs.edit().putBoolean("isFirstTime", false).apply();

                    if (guidePrefs.getBoolean("autoEnabled", false) || guidePrefs.getBoolean("isFirstTime", true)) {
                        checkBox.setVisibility(View.GONE);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    button.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                i[0] = position;
            }
        });

    }

    /**
     * Asks the system to make this app the default dialer, passing its own package. It uses
     * request code 101, like the role request, so onActivityResult handles both the same way.
     */
    private void requestDefaultDialer() {
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
        startActivityForResult(intent, 101);
    }

    /**
     * Loads one interstitial ad. It is kept until it shows and then cleared so it cannot show
     * twice. A new load starts only from onCreate and from the dismissal callback; after a failed
     * load the field stays null, and tiles open their screens directly.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.adintertitial_bidding), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAdLoad) {
                        interstitialAd = interstitialAdLoad;
                        Log.d("InterAdTesting", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed: load the next ad and open the pending screen.
                                loadInterstitial();
                                Log.d("testingIntent", "caller : " + callerAdPending);
                                Log.d("testingIntent", "color : " + colorAdPending);

                                // The caller flag takes precedence over the color flag. When both
                                // are false, as the SMS tile sets them, dismissal opens the SMS
                                // settings screen.
                                if (callerAdPending) {
                                    startActivity(new Intent(ActivityHome_jzz.this, jzz_CallerNameSettingsFragment.class));
                                } else {
                                    if (colorAdPending) {
                                        startActivity(new Intent(ActivityHome_jzz.this, ActivityMainColor.class));
                                    } else {
                                        Log.d("itentCalled", "4");
                                        startActivity(new Intent(ActivityHome_jzz.this, jzz_SmsSpeakSettingsFragment.class));
                                    }
                                }
                                Log.d("InterAdTesting", "The ad was dismissed.");
                            }

                            // When showing fails, no screen opens and no new load starts. The user
                            // stays on the home screen with the flags unchanged.
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d("InterAdTesting", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("InterAdTesting", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("InterAdTesting", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                }
        );
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        return false;
    }

    /**
     * Handles only successful results for code 101, which covers both the role request and the
     * default-dialer request. pendingRole 0 or 1 turns the caller announcer on in preferences and
     * AppSettings, and 2 turns color calling on; both redraw the switch. A cancelled request
     * changes nothing, and pendingRole keeps its value afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Log.d("dialerTesting", "intentVal : " + pendingRole);

                if (pendingRole == 0 || pendingRole == 1) {
                    speakerPrefs.edit().putBoolean("call", true).apply();
                    appSettings.get().setCallerAnnounceEnabled(true);
                    Glide.with(this).load(R.drawable.switch_callannouncer).into(callerSwitch);
                } else if (pendingRole == 2) {
                    appSettings.get().setColorCallEnabled(true);
                    Glide.with(this).load(R.drawable.switch_colorcall).into(colorSwitch);
                }

                // The screening dialog does not close itself when Allow is tapped, so a successful
                // result closes it here.
                if (screeningDialog != null && screeningDialog.isShowing()) {
                    screeningDialog.dismiss();
                }

            }
        }
    }

    /**
     * Back closes the open drawer first, then an open rate dialog, and otherwise shows the exit
     * dialog. super is never called, so the app only exits through the exit dialog's "Yes".
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.dismiss();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the layout is set before any view lookup, injection runs before the
        // switch code reads appSettings, and the preferences are opened before loadSwitchStates
        // reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_jzz);

        App.fromActivity(this).getComponent().inject(this);


        // "SpeakCallerName" is the same file the announcer services and settings screens read, so
        // flags written here decide what they do.
        speakerPrefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        firestore = FirebaseFirestore.getInstance();
        autoStartPrefs = getSharedPreferences("AutoStart", MODE_PRIVATE);
        redmiPrefs = getSharedPreferences("RedmiSettings", MODE_PRIVATE);
        guidePrefs = getSharedPreferences("prefGuide", MODE_PRIVATE);

        // Both ads are requested before views are bound. The native ad looks up its template view
        // and placeholder text first, as both answers use them.
        loadNativeAd();
        loadInterstitial();

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        menuIcon = findViewById(R.id.img_menu);
        helpIcon = findViewById(R.id.img_help);

        // The help icon is hidden for two manufacturer strings, compared without case. Everywhere
        // else its click opens the guide chosen by Build.MANUFACTURER, with the generic autostart
        // dialog as the fallback.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            helpIcon.setVisibility(View.GONE);
        } else {
            helpIcon.setVisibility(View.VISIBLE);
        }

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    showXiaomiGuide();
                } else if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                    showHuaweiGuide();
                } else if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                    showOppoGuide();
                } else if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    // Do nothing
                } else {
                    showAutostartDialog();
                }
            }
        });

        findViewById(R.id.img_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        contactThemesLayout = findViewById(R.id.layoutContactThemes);
        contactThemesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome_jzz.this, JzzSelectedThemes.class));
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        settingsLayout = findViewById(R.id.layoutSettings);
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome_jzz.this, jzz_SettingsChoiceMenuFragment.class));
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        faqLayout = findViewById(R.id.layoutFaq);
        faqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome_jzz.this, FaqsActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        privacyLayout = findViewById(R.id.layoutPrivacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy link opens only with a connection; otherwise a toast is
                // shown. The drawer closes either way.
                if (isNetworkConnected()) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacypolicy.html"));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No internet available", Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        rateLayout = findViewById(R.id.layoutRate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog();
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        shareLayout = findViewById(R.id.layoutShare);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shares a plain-text message holding this app's store link through a chooser.
                    // Any exception is ignored and the drawer still closes.
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Caller Name Announcer");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, "\nAnnounce Call and SMS \n\n" +
                            "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n");
                    startActivity(Intent.createChooser(share, "choose one"));
                } catch (Exception ex) {
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        moreLayout = findViewById(R.id.layoutMore);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Apps&hl=en"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        suggestedLayout = findViewById(R.id.layoutSuggested);
        suggestedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.callerid")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        callerSpeakerLayout = findViewById(R.id.callerSpeaker);
        colorCallLayout = findViewById(R.id.colorCall);
        smsSpeakerLayout = findViewById(R.id.smsSpeaker);
        flashAlertLayout = findViewById(R.id.flashAlert);
        flashLightLayout = findViewById(R.id.flashLight);
        announcerListLayout = findViewById(R.id.anouncer_list);
        batteryAnnounceLayout = findViewById(R.id.batteryAnnounce);
        whatsappAnnounceLayout = findViewById(R.id.whatsappAnnounce);

        // The two switch helpers must run in this order: the first binds the views, and the second
        // attaches listeners to them.
        loadSwitchStates();
        setSwitchListeners();

        // The caller tile sets pendingRole to 1 before any check, so a later permission grant
        // leads straight to the screening dialog, and a role grant turns the caller announcer on.
        // With every step already satisfied, it shows the interstitial if one is loaded and
        // otherwise opens the caller settings screen.
        callerSpeakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRole = 1;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                                    showScreeningDialog();
                                } else {
                                    if (interstitialAd != null) {
                                        interstitialAd.show(ActivityHome_jzz.this);
                                        // The ad flags are read only in the dismissal callback,
                                        // which runs after this handler returns, so setting them
                                        // just after show() is still in time.
                                        callerAdPending = true;
                                        colorAdPending = false;
                                    } else {
                                        startActivity(new Intent(ActivityHome_jzz.this, jzz_CallerNameSettingsFragment.class));
                                    }
                                }
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!isDefaultDialer()) {
                                    showScreeningDialog();
                                } else {
                                    if (interstitialAd != null) {
                                        interstitialAd.show(ActivityHome_jzz.this);
                                        callerAdPending = true;
                                        colorAdPending = false;
                                    } else {
                                        startActivity(new Intent(ActivityHome_jzz.this, jzz_CallerNameSettingsFragment.class));
                                    }
                                }
                            }
                        }

                    } else {
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (interstitialAd != null) {
                                    interstitialAd.show(ActivityHome_jzz.this);
                                    callerAdPending = true;
                                    colorAdPending = false;
                                } else {
                                    startActivity(new Intent(ActivityHome_jzz.this, jzz_CallerNameSettingsFragment.class));
                                }
                            }
                        }

                    }
                } else {
                    if (interstitialAd != null) {
                        interstitialAd.show(ActivityHome_jzz.this);
                        callerAdPending = true;
                        colorAdPending = false;
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, jzz_CallerNameSettingsFragment.class));
                    }
                }
            }
        });

        // The color tile sets pendingRole to 2 and follows the same chain as the caller tile,
        // adding the overlay check on API 28+. When every step passes, it shows the ad with
        // colorAdPending set, or opens the color screen directly.
        colorCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingRole = 2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
                                    showScreeningDialog();
                                } else {
                                    if (!Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                        showOverlayDialog();
                                    } else {
                                        if (interstitialAd != null) {
                                            interstitialAd.show(ActivityHome_jzz.this);
                                            callerAdPending = false;
                                            colorAdPending = true;
                                        } else {
                                            startActivity(new Intent(ActivityHome_jzz.this, ActivityMainColor.class));
                                        }

                                    }
                                }
                            }

                        } else {
                            if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                            } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                            } else {
                                if (!isDefaultDialer()) {
                                    showScreeningDialog();
                                } else {
                                    if (!Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                                        showOverlayDialog();
                                    } else {
                                        if (interstitialAd != null) {
                                            interstitialAd.show(ActivityHome_jzz.this);
                                            callerAdPending = false;
                                            colorAdPending = true;
                                        } else {
                                            startActivity(new Intent(ActivityHome_jzz.this, ActivityMainColor.class));
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // From API 23 to 27 the tile needs only the two permissions. No role,
                        // dialer or overlay check applies at this level.
                        if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
                        } else if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                        } else {
                            if (interstitialAd != null) {
                                interstitialAd.show(ActivityHome_jzz.this);
                                callerAdPending = false;
                                colorAdPending = true;
                            } else {
                                startActivity(new Intent(ActivityHome_jzz.this, ActivityMainColor.class));
                            }
                        }
                    }

                } else {
                    if (interstitialAd != null) {
                        interstitialAd.show(ActivityHome_jzz.this);
                        callerAdPending = false;
                        colorAdPending = true;
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, ActivityMainColor.class));
                    }
                }
            }
        });

        // The SMS tile sets pendingAction to 1 when notification access is missing; onResume then
        // enables "sms" and starts the service. With access, it clears both ad flags before
        // showing the ad, so dismissal falls through to the SMS settings screen.
        smsSpeakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isNotificationListenerEnabled()) {
                        pendingAction = 1;
                        showSmsDialog();
                    } else {
                        if (interstitialAd != null) {
                            callerAdPending = false;
                            colorAdPending = false;
                            interstitialAd.show(ActivityHome_jzz.this);
                        } else {
                            Log.d("itentCalled", "1");
                            startActivity(new Intent(ActivityHome_jzz.this, jzz_SmsSpeakSettingsFragment.class));
                        }
                    }
                } else {
                    if (interstitialAd != null) {
                        callerAdPending = false;
                        colorAdPending = false;
                        interstitialAd.show(ActivityHome_jzz.this);
                    } else {
                        Log.d("itentCalled", "2");
                        startActivity(new Intent(ActivityHome_jzz.this, jzz_SmsSpeakSettingsFragment.class));
                    }
                }
            }
        });

        // The sender-name tile needs only notification access on API 23+, and opens its screen
        // without an interstitial.
        whatsappAnnounceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isNotificationListenerEnabled()) {
                        pendingAction = 2;
                        showWhatsappDialog();
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, WhatsAppSpeak.class));
                    }
                } else {
                    startActivity(new Intent(ActivityHome_jzz.this, WhatsAppSpeak.class));
                }
            }
        });

        // The battery tile follows the same pattern with pendingAction 3; onResume enables battery
        // announcing after access is granted.
        batteryAnnounceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isNotificationListenerEnabled()) {
                        pendingAction = 3;
                        showBatteryDialog();
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, BatteryAlerts.class));
                    }
                } else {
                    startActivity(new Intent(ActivityHome_jzz.this, BatteryAlerts.class));
                }
            }
        });

        // Without camera permission on API 23+, the flash-alert tile opens the camera dialog. A
        // grant under code 4533 sets the flash flags but does not open the settings screen; the
        // user has to tap again.
        flashAlertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flashAlertPending = true;
                        torchPending = false;
                        showCameraDialog();
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, jzz_FlashAlert_SettingsFragment.class));
                    }
                } else {
                    startActivity(new Intent(ActivityHome_jzz.this, jzz_FlashAlert_SettingsFragment.class));
                }
            }
        });

        // The torch tile's camera dialog uses code 453. A grant opens the torch screen directly
        // from onRequestPermissionsResult.
        flashLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flashAlertPending = false;
                        torchPending = true;
                        showTorchCameraDialog();
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, jzz_TorchLightActivity.class));
                    }
                } else {
                    startActivity(new Intent(ActivityHome_jzz.this, jzz_TorchLightActivity.class));
                }
            }
        });

        announcerListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list tile asks for contacts under code 13, and a grant opens the list
                // screen. A denial of 13 has no follow-up dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(ActivityHome_jzz.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 13);
                    } else {
                        startActivity(new Intent(ActivityHome_jzz.this, Announcer_list_Activity.class));
                    }

                } else {
                    startActivity(new Intent(ActivityHome_jzz.this, Announcer_list_Activity.class));
                }
            }
        });

        // At startup the app asks for the first missing permission in order, phone state then
        // contacts. When both are held, it moves to the role step. pendingRole is 0 on a new
        // activity, so checkCallScreeningRole runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // At startup ANSWER_PHONE_CALLS is requested from API 26, while the switch and tile
            // paths request it from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (pendingRole == 0) {
                checkCallScreeningRole();
            } else if (pendingRole == 1 || pendingRole == 2) {
                showScreeningDialog();
            }
        }


    }

    /**
     * Closes the dialogs that have fields, so none outlives the activity window, and destroys the
     * last native ad before handing off to super.
     */
    @Override
    protected void onDestroy() {
        if (permissionRequestDialog != null && permissionRequestDialog.isShowing()) {
            permissionRequestDialog.dismiss();
        }
        if (screeningDialog != null && screeningDialog.isShowing()) {
            screeningDialog.dismiss();
        }
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Continues the permission chains. Only grantResults[0] is read, so for code 11 only
     * READ_PHONE_STATE decides the outcome. An empty result array, as from a cancelled request, is
     * ignored for codes 11 to 13 and treated as a denial for 453 and 4533.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 11 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After phone state is granted, the contacts request follows if needed. When both
                // are held, pendingRole chooses the next step: 0 runs checkCallScreeningRole, and
                // 1 or 2 show the screening dialog.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 12);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                        Log.d("intentFromTest", "intent : " + pendingRole);

                        if (pendingRole == 0) {
                            checkCallScreeningRole();
                        } else if (pendingRole == 1 || pendingRole == 2) {
                            showScreeningDialog();
                        }
                    }
                }

            } else {
                // If the system would still show its own prompt, the retry dialog offers to ask
                // again. Otherwise, such as after the user chose not to be asked again, a dialog
                // built by PermissionDialogs is shown instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                    showPermissionDialog("call");
                else {
                    rationaleDialog = PermissionDialogs.createPermissionDialog(this, "call");
                    rationaleDialog.show();

                }

            }
        }

        if (requestCode == 12 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The contacts result mirrors the phone-state case: if phone state is still
                // missing it is requested next, with ANSWER_PHONE_CALLS from API 28.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS}, 11);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
                        }
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("intentFromTest", "intent : " + pendingRole);
                        if (pendingRole == 0) {
                            checkCallScreeningRole();
                        } else if (pendingRole == 1 || pendingRole == 2) {
                            showScreeningDialog();
                        }
                    }
                }

            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS))
                    showPermissionDialog("contact");
                else {
                    rationaleDialog = PermissionDialogs.createPermissionDialog(this, "contact");
                    rationaleDialog.show();
                }

            }
        }

        if (requestCode == 13 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(ActivityHome_jzz.this, Announcer_list_Activity.class));
            }
        }

        // A flash-alert camera grant closes the dialog, writes both flash flags and redraws the
        // switch; a denial shows a toast.
        if (requestCode == 4533) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                speakerPrefs.edit().putBoolean("flashAlertCaller", true).apply();
                speakerPrefs.edit().putBoolean("isFlashEnabled", true).apply();
                Glide.with(this).load(R.drawable.switch_flashalert).into(flashSwitch);
            } else {
                Toast.makeText(ActivityHome_jzz.this, "Permission denied !", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 453) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }

                startActivity(new Intent(ActivityHome_jzz.this, jzz_TorchLightActivity.class));
            } else {
                Toast.makeText(ActivityHome_jzz.this, "Permission denied !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after onCreate and after every return from system settings or other screens. It
     * refreshes the promoted-app config, finishes any pending overlay or notification-access step,
     * redraws all six switches from stored state, and restarts the shared announcer service when
     * any announcer flag is on and ServiceUtils reports it not running.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fetchAdConfig();

        Log.d("overlayTest", "overlay : " + overlayReturn);
        // If the user returns without granting the overlay permission, overlayReturn stays true,
        // so a later resume after granting it still turns color calling on.
        if (overlayReturn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (Settings.canDrawOverlays(ActivityHome_jzz.this)) {
                    overlayReturn = false;
                    appSettings.get().setColorCallEnabled(true);
                    Glide.with(this).load(R.drawable.switch_colorcall).into(colorSwitch);
                }
            }
        }

        Log.d("notiTesting", "isEnabled :" + isNotificationListenerEnabled());
        // Pending codes are acted on only when access is present. If the user comes back without
        // enabling the listener, pendingAction keeps its value for a later resume.
        if (isNotificationListenerEnabled()) {
            if (pendingAction == 1) {
                // The flag is written before the null check on the view, so it is stored even if
                // the switch view were missing. The service start sits inside that check.
                speakerPrefs.edit().putBoolean("sms", true).apply();
                pendingAction = 0;

                Log.d("itentCalled", "3");
                if (smsSwitch != null) {
                    Glide.with(this).load(R.drawable.switch_smsannouncer).into(smsSwitch);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        startForegroundService(serviceIntent);
                    }
                }
            } else if (pendingAction == 11) {
                pendingAction = 0;
                speakerPrefs.edit().putBoolean("sms", true).apply();
                if (smsSwitch != null) {
                    Glide.with(this).load(R.drawable.switch_smsannouncer).into(smsSwitch);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        startForegroundService(serviceIntent);
                    }
                }
            } else if (pendingAction == 2) {
                // Repeats the switch's first-time rule: the first enable sets both sender and
                // content keys, and later enables set only the sender key.
                if (speakerPrefs.getBoolean("isFirstTimeWhatsapp", true)) {
                    speakerPrefs.edit().putBoolean("isFirstTimeWhatsapp", false).apply();
                    speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                    speakerPrefs.edit().putBoolean("whatsAppMessageContent", true).apply();
                } else {
                    speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                }
                pendingAction = 0;
                if (whatsappSwitch != null) {
                    Glide.with(this).load(R.drawable.switch_whatsappannouncer).into(whatsappSwitch);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        startForegroundService(serviceIntent);
                    }
                }
            } else if (pendingAction == 22) {
                pendingAction = 0;
                if (speakerPrefs.getBoolean("isFirstTimeWhatsapp", true)) {
                    speakerPrefs.edit().putBoolean("isFirstTimeWhatsapp", false).apply();
                    speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                    speakerPrefs.edit().putBoolean("whatsAppMessageContent", true).apply();
                } else {
                    speakerPrefs.edit().putBoolean("whatsAppSenderName", true).apply();
                }
                if (whatsappSwitch != null) {
                    Glide.with(this).load(R.drawable.switch_whatsappannouncer).into(whatsappSwitch);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        startForegroundService(serviceIntent);
                    }
                }
            } else if (pendingAction == 3) {
                if (speakerPrefs.getBoolean("isFirstTimeBattery", true)) {
                    speakerPrefs.edit().putBoolean("isFirstTimeBattery", false).apply();
                    speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                    speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                    speakerPrefs.edit().putBoolean("batteryLowSpeak", true).apply();
                } else {
                    speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                    speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                }
                pendingAction = 0;
                if (batterySwitch != null) {
                    // Below API 26 the standalone BatteryAnnounceService is used. From 26 the
                    // shared foreground service gets the event "startBattery", matching the
                    // battery switch's thresholds.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent batteryIntent = new Intent(ActivityHome_jzz.this, BatteryAnnounceService.class);
                        startService(batteryIntent);
                    } else {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        serviceIntent.putExtra("events", "startBattery");
                        startForegroundService(serviceIntent);
                    }
                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_batteryannouncer).into(batterySwitch);
                }
            } else if (pendingAction == 33) {
                if (speakerPrefs.getBoolean("isFirstTimeBattery", true)) {
                    speakerPrefs.edit().putBoolean("isFirstTimeBattery", false).apply();
                    speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                    speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                    speakerPrefs.edit().putBoolean("batteryLowSpeak", true).apply();
                } else {
                    speakerPrefs.edit().putBoolean("isBatteryAnnounce", true).apply();
                    speakerPrefs.edit().putBoolean("batteryFullSpeak", true).apply();
                }
                pendingAction = 0;
                if (batterySwitch != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Intent batteryIntent = new Intent(ActivityHome_jzz.this, BatteryAnnounceService.class);
                        startService(batteryIntent);
                    } else {
                        Intent serviceIntent = new Intent(ActivityHome_jzz.this, JzzSMSAnnouncer_Service.class);
                        serviceIntent.putExtra("events", "startBattery");
                        startForegroundService(serviceIntent);
                    }

                    Glide.with(ActivityHome_jzz.this).load(R.drawable.switch_batteryannouncer).into(batterySwitch);
                }
            }
        }

        // This redraw uses single keys for SMS and sender-name. If "sms" is false but "smscontent"
        // is true, loadSwitchStates shows the SMS switch on, and this redraw, which runs right
        // after onCreate, shows it off.
        if (speakerPrefs != null) {
            Glide.with(this).load(speakerPrefs.getBoolean("call", false) ? R.drawable.switch_callannouncer : R.drawable.switch_disabled).into(callerSwitch);
            Glide.with(this).load(appSettings.get().isColorCallEnabled() ? R.drawable.switch_colorcall : R.drawable.switch_disabled).into(colorSwitch);
            Glide.with(this).load(speakerPrefs.getBoolean("sms", false) ? R.drawable.switch_smsannouncer : R.drawable.switch_disabled).into(smsSwitch);
            Glide.with(this).load(speakerPrefs.getBoolean("whatsAppSenderName", false) ? R.drawable.switch_whatsappannouncer : R.drawable.switch_disabled).into(whatsappSwitch);
            Glide.with(this).load(speakerPrefs.getBoolean("isBatteryAnnounce", false) ? R.drawable.switch_batteryannouncer : R.drawable.switch_disabled).into(batterySwitch);
            Glide.with(this).load(speakerPrefs.getBoolean("isFlashEnabled", false) ? R.drawable.switch_flashalert : R.drawable.switch_disabled).into(flashSwitch);
        }

        if (speakerPrefs != null) {
            // The restart check reads five flags, including the two content flags that
            // stopForegroundAnnouncer does not read.
            if (speakerPrefs.getBoolean("whatsAppSenderName", false) ||
                    speakerPrefs.getBoolean("whatsAppMessageContent", false) ||
                    speakerPrefs.getBoolean("sms", false) ||
                    speakerPrefs.getBoolean("smscontent", false) ||
                    speakerPrefs.getBoolean("isBatteryAnnounce", false)) {

                if (speakerPrefs.getBoolean("isBatteryAnnounce", false)) {
                    if (!ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this)) {
                        // This path uses API 28 as its threshold, while the battery switch uses
                        // 26. So on 26 and 27 this restart starts BatteryAnnounceService rather
                        // than the foreground service. On 28+ it also sends a local broadcast with
                        // action "messagesEvents" and the same "startBattery" extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Intent serviceIntent = new Intent(this, JzzSMSAnnouncer_Service.class);
                            serviceIntent.putExtra("events", "startBattery");
                            startForegroundService(serviceIntent);

                            Intent batteryIntent = new Intent("messagesEvents");
                            batteryIntent.putExtra("events", "startBattery");
                            LocalBroadcastManager.getInstance(ActivityHome_jzz.this).sendBroadcast(batteryIntent);
                        } else {
                            Intent intent = new Intent(this, BatteryAnnounceService.class);
                            startService(intent);
                        }
                    }
                } else {
                    // With battery off, the service is restarted only on API 28+. Below that,
                    // enabled SMS or sender-name flags do not restart anything here.
                    if (!ServiceUtils.isServiceRunning(JzzSMSAnnouncer_Service.class, this)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Intent serviceIntent = new Intent(this, JzzSMSAnnouncer_Service.class);
                            startForegroundService(serviceIntent);
                        }
                    }
                }
            }
        }
    }
}
