/*
 * Shows a screen of five questions whose answers expand and collapse, and from buttons inside two
 * of the answers walks the user into device settings that let the app start in the background and
 * read notifications. Tapping a question swaps its short answer for the complete one and flips the
 * arrow icon. The protected-apps button chooses a guide dialog by Build.MANUFACTURER, and most
 * guides are ViewPager sliders of ModelSlider pages with a CircleIndicator. Each guide ends by
 * launching a system or vendor settings activity. The dialogs live in four shared fields so that
 * onBackPressed and onDestroy can close them, and three SharedPreferences files record which steps
 * the user has reached.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.miritra.callerid.name.sms.announcer.free.n.SliderPagerAdapter;
import com.miritra.callerid.name.sms.announcer.free.models.ModelSlider;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements View.OnClickListener itself so that all five question headers share the single
 * onClick dispatcher below, and no separate listener object is needed for each question.
 */
public class FaqsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Question headers that act as tap targets; onClick tells them apart by view id and also swaps
     * the arrow icon drawn on their right side.
     */
    TextView question1, question2, question3, question4, question5;
    /**
     * Short answers shown while a question is collapsed; onClick keeps exactly one of each short
     * and complete pair visible at a time.
     */
    TextView answer1Short, answer2Short, answer3Short, answer4Short, answer5Short;
    /**
     * Complete answers; whether each one isShown is the state onClick reads to decide between
     * collapsing and expanding.
     */
    TextView answer1Complete, answer2Complete, answer3Complete, answer4Complete, answer5Complete;

    /**
     * Action buttons placed inside answers three and five; onClick shows each one only while its
     * answer is expanded.
     */
    Button protectedAppsButton, notiEnableButton;
    /**
     * Container whose visibility is set once in onCreate from the API level and the manufacturer,
     * and never changed afterwards.
     */
    LinearLayout huaweiLayout;
    /**
     * Dialogs are kept in fields so that listeners created later, onBackPressed and onDestroy can
     * reach them. lockScreenDialog is reassigned by four different guide methods and mainDialog by
     * two, so each field refers only to the most recently built dialog of its group.
     */
    AlertDialog notificationDialog, mainDialog, lockScreenDialog, miuiAutoStartDialog;
    /**
     * guidePrefs holds "showAgain", "isFirstTime" and "autoEnabled"; redmiPrefs receives
     * "showEnabled" and "autoEnabled" when the matching settings buttons are tapped;
     * autoStartPrefs only receives "isEnabled".
     */
    SharedPreferences autoStartPrefs, redmiPrefs, guidePrefs;

    /**
     * Binds the views, routes each question to this activity's onClick, opens the preference files
     * and attaches the two action-button listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView has to come before every findViewById call, because the lookups search
        // this layout and would find nothing before it is set.
        setContentView(R.layout.activity_faqs);

        answer1Complete = findViewById(R.id.answer1Complete);
        answer1Short = findViewById(R.id.answer1Short);
        question1 = findViewById(R.id.question1);
        // Passing this as the listener routes the tap to onClick below, which switches on the view
        // id.
        question1.setOnClickListener(this);

        protectedAppsButton = findViewById(R.id.protectedApps);
        notiEnableButton = findViewById(R.id.notiEnable);

        huaweiLayout = findViewById(R.id.huaweiLin);

        answer2Complete = findViewById(R.id.answer2Complete);
        answer2Short = findViewById(R.id.answer2Short);
        question2 = findViewById(R.id.question2);
        question2.setOnClickListener(this);

        answer3Complete = findViewById(R.id.answer3Complete);
        answer3Short = findViewById(R.id.answer3Short);
        question3 = findViewById(R.id.question3);
        question3.setOnClickListener(this);

        answer5Complete = findViewById(R.id.answer5Complete);
        answer5Short = findViewById(R.id.answer5Short);
        question5 = findViewById(R.id.question5);
        question5.setOnClickListener(this);

        answer4Complete = findViewById(R.id.answer4Complete);
        answer4Short = findViewById(R.id.answer4Short);
        question4 = findViewById(R.id.question4);
        question4.setOnClickListener(this);

        FaqsActivity.this.getSharedPreferences("CallScreening", Context.MODE_PRIVATE);

        // These fields are set here, before any dialog can open, because the dialog listeners read
        // them without null checks.
        autoStartPrefs = FaqsActivity.this.getSharedPreferences("AutoStart", Context.MODE_PRIVATE);
        redmiPrefs = FaqsActivity.this.getSharedPreferences("RedmiSettings", Context.MODE_PRIVATE);
        guidePrefs = FaqsActivity.this.getSharedPreferences("prefGuide", Context.MODE_PRIVATE);

        // The manufacturer checks run in order and are case-insensitive, so the first match wins.
        // The last check is negated: any manufacturer not matched earlier gets the generic
        // auto-start dialog, while the fourth literal gets no dialog at all and the tap does
        // nothing.
        protectedAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String manufacturer = Build.MANUFACTURER;
                if ("Xiaomi".equalsIgnoreCase(manufacturer)) {
                    showRedmiDialog();
                } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                    showHuaweiProtectedAppsDialog();
                } else if ("OPPO".equalsIgnoreCase(manufacturer)) {
                    showOppoLockScreenDialog();
                } else if (!"samsung".equalsIgnoreCase(manufacturer)) {
                    showAutoStartDialog();
                }
            }
        });
        // A tap does anything only on API 28 (P) and later; on older releases it is ignored. When
        // this app is already an enabled listener, a toast replaces the dialog.
        notiEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    boolean isEnabled = isNotificationListenerEnabled();
                    if (!isEnabled) {
                        showNotificationDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), "Notifications already enabled", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // The layout is hidden only when both conditions hold, API 28 or higher and the compared
        // manufacturer. For example, an API 27 device from that maker still sees the layout.
        huaweiLayout.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, meaning
     * an activity that would answer startActivity for it. showAutoStartDialog uses this to choose
     * among AutoStartIntents.INTENTS.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Reads the secure setting "enabled_notification_listeners", which is a colon-separated list
     * of flattened component names, and reports whether any entry belongs to this package. For
     * example, "a.b/.X:my.pkg/.L" splits into two names; the second unflattens to package my.pkg,
     * and if that equals getPackageName() the method returns true. A null or empty setting yields
     * false.
     */
    private boolean isNotificationListenerEnabled() {
        final String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                // unflattenFromString returns null for an entry that has no "/" separator, so such
                // entries are skipped and never matched.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent or not visible to
     * this app, and that exception is what turns into false; flags 0 requests no extra detail.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds and shows a dialog that sends the user to the notification-listener settings. Each
     * stage is wrapped in a catch that only prints the stack trace, so a failed inflate or lookup
     * leaves no dialog on screen instead of crashing the activity.
     */
    private void showNotificationDialog() {

        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflating with a null parent means the layout's root layout params are not
                // applied; the dialog then supplies its own container through setView.
                View dialogContent = inflater.inflate(R.layout.noti_dialog_layout, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
                // Non-cancelable, so neither the back key nor a tap outside closes this dialog;
                // only its two text views dismiss it.
                builder.setCancelable(false);

                if (dialogContent != null) {
                    try {
                        builder.setView(dialogContent);
                        notificationDialog = builder.create();

                        if (notificationDialog.getWindow() != null) {
                            // A transparent window background lets the inflated layout's own shape
                            // and corners show, without the default dialog frame behind them.
                            notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                        TextView cancelTextView = dialogContent.findViewById(R.id.notiDialogCancel);
                        TextView okTextView = dialogContent.findViewById(R.id.notiDialogSettings);
                        // Opens the listener settings for this package in a new task and then
                        // dismisses the dialog. The intent is built only on API 26 and later,
                        // which the API 28 check on the calling button already guarantees.
                        okTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Placed after the try block so that the dialog closes even when
                                // startActivity throws.
                                notificationDialog.dismiss();
                            }
                        });
                        cancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notificationDialog.dismiss();
                            }
                        });
                        notificationDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu dialog offering three follow-up guides: auto start, showing on the lock screen and
     * protected apps. Each row opens its own dialog on top of this one without closing it. Because
     * the menu is non-cancelable, only the exit image closes it.
     */
    private void showRedmiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_redmi_dialog,
                null);
        builder.setView(dialogView);
        ImageView exitImage = (ImageView) dialogView.findViewById(R.id.dialog_exit);

        LinearLayout autoStartLayout = (LinearLayout)
                dialogView.findViewById(R.id.layout_autostart);
        LinearLayout showLayout = (LinearLayout)
                dialogView.findViewById(R.id.layout_show);
        LinearLayout protectedAppsLayout = (LinearLayout)
                dialogView.findViewById(R.id.layout_protectedApps);

        try {
            mainDialog = builder.create();

            if (mainDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                // The inset of 20 pixels on every side around a transparent color leaves a
                // see-through margin between the window edge and the content.
                InsetDrawable inset = new InsetDrawable(back, 20);
                mainDialog.getWindow().setBackgroundDrawable(inset);
                mainDialog.setCancelable(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A freshly created dialog is not yet showing, so normally this branch simply shows it.
        // mainDialog still holds an older dialog only if create threw, and in that case the older
        // dialog is toggled instead.
        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        } else if (mainDialog != null) {
            mainDialog.show();
        }

        // Listeners may be attached after show() because they only act on later taps.
        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainDialog != null && mainDialog.isShowing()) {
                    mainDialog.dismiss();
                }
            }
        });

        autoStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMiuiAutoStartDialog();
            }
        });

        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockScreenPermissionDialog();
            }
        });

        protectedAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtectedAppsDialog();
            }
        });
    }

    /**
     * Three-slide picture guide for the show-on-lock-screen permission. The settings button stays
     * hidden until the last page is reached; tapping it records "showEnabled" in redmiPrefs,
     * closes the guide and opens this app's system details page.
     */
    private void showLockScreenPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_showlockscreen,
                null);
        builder.setView(dialogView);
        // A one-element array lets the Runnable and the page listener share and change the same
        // counter, since locals captured by anonymous classes must be effectively final.
        int[] clickPosition = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        Button openSettingsButton = (Button) dialogView.findViewById(R.id.btnOpenSettings);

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
        } else if (lockScreenDialog != null) {
            lockScreenDialog.show();
        }

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background, so the flag is set before the settings screen opens.
                redmiPrefs.edit().putBoolean("showEnabled", true).apply();
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI built from
                // getPackageName() opens the system app-info screen for exactly this app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            }
        });

        // The order of the slides fixes page indices 0 to 2, which the counter and the visibility
        // checks below depend on.
        slides.add(new ModelSlider(R.drawable.img1,
                "Click on \n Other Permission", "Click on other permission of app to select show on lock screen"));

        slides.add(new ModelSlider(R.drawable.img2,
                "Click on \n Show Lock Screen", "Select show lock screen to allow access to this app"));

        slides.add(new ModelSlider(R.drawable.img3,
                "Allow \n Show on lock screen", "Allow show on lock screen for Call Announcer app to work properly."));

        ViewPager pager = dialogView.findViewById(R.id.pager);
        pager.setAdapter(new SliderPagerAdapter(this, slides));

        CircleIndicator indicator = dialogView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // Advance the slider once after a delay
        final Handler handler = new Handler();
        // The Runnable is posted once and never reposts itself. With the counter still at 0, the
        // call is setCurrentItem(0), which keeps the first page; if the user had swiped to page 2,
        // onPageSelected stored 2 and the call keeps page 2. The post-increment leaves the counter
        // one ahead, and it wraps to 0 only once it equals 3, the slide count.
        final Runnable Update = new Runnable() {
            public void run() {

                if (clickPosition[0] == 3) {
                    clickPosition[0] = 0;
                }
                pager.setCurrentItem(clickPosition[0]++, true);
            }
        };
        handler.postDelayed(Update, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ip is the one-based page number. During a swipe ViewPager reports the leftmost
                // visible page, so resting on index 2 gives ip 3 and shows the button, while a
                // swipe from index 1 toward 2 keeps position at 1 and the button hidden until the
                // scroll settles.
                int ip = position + 1;
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + "" + 1);
                if (ip == 3) {
                    openSettingsButton.setVisibility(View.VISIBLE);
                } else {
                    openSettingsButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared counter in step with user swipes so that the delayed Runnable
                // moves relative to the page the user chose.
                clickPosition[0] = position;
                if (position == 3) {
                    openSettingsButton.setVisibility(View.VISIBLE);
                } else {
                    openSettingsButton.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Four-slide guide that reuses the lock-screen layout and the shared lockScreenDialog field.
     * The settings button appears on the fourth page; tapping it closes the guide and, if the
     * security-center package named below is installed, starts that package's launch activity.
     */
    private void showProtectedAppsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_showlockscreen,
                null);
        builder.setView(dialogView);
        int[] clickPosition = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        Button openSettingsButton = (Button) dialogView.findViewById(R.id.btnOpenSettings);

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
        } else if (lockScreenDialog != null) {
            lockScreenDialog.show();
        }

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                redmiPrefs.getBoolean("protectedEnabled", false);
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                PackageManager packageManager = FaqsActivity.this.getPackageManager();
                // When the package is not installed, the tap only closes the guide. Any failure
                // while starting the launch intent is caught and printed.
                if (isPackageInstalled("com.miui.securitycenter", packageManager)) {
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.securitycenter");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Four slides, indices 0 to 3; the counter wrap at 4 and the check for ip 4 below both
        // follow from this count.
        slides.add(new ModelSlider(R.drawable.protected_1,
                "Click on \n Other Settings", "Open Security App and click settings icon."));

        slides.add(new ModelSlider(R.drawable.protected_2,
                "Select \n Boost Speed", "Select boost speed option to enable protected apps"));

        slides.add(new ModelSlider(R.drawable.protected_3,
                "Select \n Lock Apps", "Select lock apps option to enable protected apps."));

        slides.add(new ModelSlider(R.drawable.protected_4,
                "Enable \n Caller Name Announcer", "Enable Call Announcer app to work properly."));

        ViewPager pager = dialogView.findViewById(R.id.pager);
        pager.setAdapter(new SliderPagerAdapter(this, slides));

        CircleIndicator indicator = dialogView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                if (clickPosition[0] == 4) {
                    clickPosition[0] = 0;
                }
                pager.setCurrentItem(clickPosition[0]++, true);
            }
        };
        handler.postDelayed(Update, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ip reaches 4 only while resting on index 3, the fourth slide, so the button
                // shows only on that page.
                int ip = position + 1;
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + "" + 1);
                if (ip == 4) {
                    openSettingsButton.setVisibility(View.VISIBLE);
                } else {
                    openSettingsButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                clickPosition[0] = position;
                if (position == 4) {
                    openSettingsButton.setVisibility(View.VISIBLE);
                } else {
                    openSettingsButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Back first closes the notification dialog if it is still up and leaves the activity only on
     * a later press; the other dialog fields are not checked here.
     */
    @Override
    public void onBackPressed() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches on the view id. Each case reads isShown on the complete answer: if it is shown,
     * the question collapses to the short answer with a right arrow, otherwise it expands with an
     * up arrow. isShown also needs every ancestor visible, so an answer inside a hidden parent
     * counts as collapsed and a tap expands it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question1:
                if (answer1Complete.isShown()) {
                    answer1Complete.setVisibility(View.GONE);
                    answer1Short.setVisibility(View.VISIBLE);
                    // The four arguments are the left, top, right and bottom drawable resource
                    // ids; 0 means none, so only the right-side arrow is set, drawn at its
                    // intrinsic size.
                    question1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_green, 0);

                } else {
                    answer1Short.setVisibility(View.GONE);
                    answer1Complete.setVisibility(View.VISIBLE);
                    question1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_green, 0);

                }
                break;

            case R.id.question2:
                if (answer2Complete.isShown()) {
                    answer2Complete.setVisibility(View.GONE);
                    answer2Short.setVisibility(View.VISIBLE);
                    question2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_green, 0);

                } else {
                    answer2Short.setVisibility(View.GONE);
                    answer2Complete.setVisibility(View.VISIBLE);
                    question2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_green, 0);
                }
                break;


            case R.id.question3:
                if (answer3Complete.isShown()) {
                    answer3Complete.setVisibility(View.GONE);
                    answer3Short.setVisibility(View.VISIBLE);
                    // Answer three also owns the protected-apps button, so collapsing the answer
                    // hides the button along with it.
                    protectedAppsButton.setVisibility(View.GONE);
                    question3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_green, 0);

                } else {
                    answer3Short.setVisibility(View.GONE);
                    answer3Complete.setVisibility(View.VISIBLE);
                    protectedAppsButton.setVisibility(View.VISIBLE);
                    question3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_green, 0);
                }
                break;

            case R.id.question4:
                if (answer4Complete.isShown()) {
                    answer4Complete.setVisibility(View.GONE);
                    answer4Short.setVisibility(View.VISIBLE);
                    question4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_green, 0);

                } else {
                    answer4Short.setVisibility(View.GONE);
                    answer4Complete.setVisibility(View.VISIBLE);
                    question4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_green, 0);

                }
                break;

            case R.id.question5:
                if (answer5Complete.isShown()) {
                    answer5Complete.setVisibility(View.GONE);
                    answer5Short.setVisibility(View.VISIBLE);
                    // Answer five owns the notification button, which follows the same show and
                    // hide rule.
                    notiEnableButton.setVisibility(View.GONE);
                    question5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_green, 0);

                } else {
                    answer5Short.setVisibility(View.GONE);
                    answer5Complete.setVisibility(View.VISIBLE);
                    notiEnableButton.setVisibility(View.VISIBLE);
                    question5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_green, 0);
                }
                break;
        }
    }


    /**
     * Single-page auto-start guide. Its button records "autoEnabled" in redmiPrefs, closes the
     * dialog and starts an auto-start management activity by explicit component name; if that
     * component is absent, startActivity throws and the exception is caught and printed.
     */
    private void showMiuiAutoStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_autostart,
                null);
        builder.setView(dialogView);

        Button openSettingsButton = (Button) dialogView.findViewById(R.id.btnOpenSettings);

        try {
            miuiAutoStartDialog = builder.create();

            if (miuiAutoStartDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                miuiAutoStartDialog.getWindow().setBackgroundDrawable(inset);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        if (miuiAutoStartDialog != null && miuiAutoStartDialog.isShowing()) {
            miuiAutoStartDialog.dismiss();
        } else if (miuiAutoStartDialog != null) {
            miuiAutoStartDialog.show();
        }

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                redmiPrefs.edit().putBoolean("autoEnabled", true).apply();
                if (miuiAutoStartDialog != null && miuiAutoStartDialog.isShowing()) {
                    miuiAutoStartDialog.dismiss();
                }

                try {
                    Intent intent = new Intent();
                    // An explicit ComponentName bypasses intent resolution, so the launch succeeds
                    // only when that exact package and activity class exist on the device.
                    intent.setComponent(new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * Dismisses every dialog field that is still showing before the activity is destroyed, so no
     * dialog window stays attached to a dead activity. Only the latest dialog held by each field
     * is checked.
     */
    @Override
    protected void onDestroy() {
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismiss();
        }

        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        }

        if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
            lockScreenDialog.dismiss();
        }

        if (miuiAutoStartDialog != null && miuiAutoStartDialog.isShowing()) {
            miuiAutoStartDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Three-slide guide on pinning the app in recents, with an exit image and a "don't show again"
     * checkbox, but no settings button listener. The checkbox starts from the inverted "showAgain"
     * value, and every toggle writes it back.
     */
    private void showOppoLockScreenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_showlockscreen,
                null);
        builder.setView(dialogView);
        int[] clickPosition = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        ImageView exitImage = (ImageView) dialogView.findViewById(R.id.imgExit);

        // A checked box means "showAgain" is false; since the default is true, the box starts
        // unchecked on first use.
        if (!guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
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
        } else if (lockScreenDialog != null) {
            lockScreenDialog.show();
        }

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

            }
        });

        // Each toggle persists immediately, so the choice survives even if the dialog is closed by
        // the exit image.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });

        slides.add(new ModelSlider(R.drawable.oppo_1,
                "GO RECENTS", "When you drag three option will be shown in recent"));

        slides.add(new ModelSlider(R.drawable.oppo_2,
                "GO RECENTS", "Go to recent and drag app from bottom to top"));

        slides.add(new ModelSlider(R.drawable.oppo_3,
                "GO RECENTS", "Click lock icon and your app is pin in recent"));

        ViewPager pager = dialogView.findViewById(R.id.pager);
        pager.setAdapter(new SliderPagerAdapter(this, slides));

        CircleIndicator indicator = dialogView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                if (clickPosition[0] == 2) {
                    clickPosition[0] = 0;
                }
                pager.setCurrentItem(clickPosition[0]++, true);
            }
        };
        handler.postDelayed(Update, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Resting on index 1 makes ip 2. The logs print the values before the write;
                // "isFirstTime" is then set false, and because apply() updates the in-memory map
                // at once, the read on the next line already sees false, so the checkbox depends
                // only on "autoEnabled".
                int ip = position + 1;
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + "" + 1);
                if (ip == 2) {
                    Log.d("myPagerTesting", "isFirstTime :" + guidePrefs.getBoolean("isFirstTime", true));
                    Log.d("myPagerTesting", "autoEnabled :" + guidePrefs.getBoolean("autoEnabled", false));
                    guidePrefs.edit().putBoolean("isFirstTime", false).apply();
                    if (!guidePrefs.getBoolean("autoEnabled", false) && !guidePrefs.getBoolean("isFirstTime", true)) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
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
                // Only the counter is synced here; this page listener leaves checkbox visibility
                // to onPageScrolled.
                clickPosition[0] = position;
            }
        });
    }

    /**
     * Generic auto-start guide for devices that no earlier manufacturer check caught. It decides
     * checkbox visibility from the guide flags, changes the text for one manufacturer, and then
     * assigns the settings button's listener by searching AutoStartIntents.INTENTS for an intent
     * that resolves.
     */
    private void showAutoStartDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.design_autostart,
                null);
        builder.setView(dialogView);
        Button openSettingsButton = dialogView.findViewById(R.id.btnOpenSettings);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);

        ImageView guideImage = dialogView.findViewById(R.id.guideImage);
        TextView guideDescription = dialogView.findViewById(R.id.guideDesc);

        // On the first call "isFirstTime" defaults to true, so the checkbox is hidden and the flag
        // is written false; on the second call it reads false and the checkbox shows; once any
        // settings tap stores "autoEnabled" true, the next check hides it again.
        if (!guidePrefs.getBoolean("isFirstTime", true)) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            guidePrefs.edit().putBoolean("isFirstTime", false).apply();
        }
        if (guidePrefs.getBoolean("autoEnabled", false)) {
            checkBox.setVisibility(View.GONE);
        }

        // Uses the same mapping as the other guides: "showAgain" false means the box starts
        // checked.
        if (!guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        try {
            mainDialog = builder.create();
            if (mainDialog.getWindow() != null) {
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                InsetDrawable inset = new InsetDrawable(back, 20);
                mainDialog.getWindow().setBackgroundDrawable(inset);
                // Unlike the menu dialog, this one is cancelable, so back or an outside tap closes
                // it.
                mainDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mainDialog != null && mainDialog.isShowing()) {
            mainDialog.dismiss();
        } else if (mainDialog != null) {
            mainDialog.show();
        }

        String manufacturer = Build.MANUFACTURER;
        // equalsIgnoreCase matches only the whole manufacturer string, so a manufacturer that
        // merely contains these words gets the default text.
        if ("INFINIX MOBILITY LIMITED".equalsIgnoreCase(manufacturer)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                PackageManager packageManager = FaqsActivity.this.getPackageManager();
                // On API 26 and later, the guide image and text change only if the helper package
                // is installed; without it just the text changes and the layout's default image
                // stays.
                if (isPackageInstalled("com.transsion.phonemaster", packageManager)) {
                    String description = "Auto Start permission must be enabled from Auto Start Management" +
                            " in Phone Master for Call Announcer app to work properly";
                    guideImage.setImageDrawable(ContextCompat.getDrawable(FaqsActivity.this,
                            R.drawable.dialog_guide_img));
                    guideDescription.setText(description);
                } else {
                    String description = "Auto Start permission must be enabled from Auto Start Management" +
                            " for call announcer app to work properly";

                    guideDescription.setText(description);
                }
            }

        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });


        // The first resolvable entry in AutoStartIntents.INTENTS sets the button's listener and
        // ends the loop; an entry that does not resolve sets the fallback below, which the next
        // resolvable one replaces. An empty list leaves the button with no listener set here.
        for (final Intent intent : AutoStartIntents.INTENTS) {
            // Resolution is tested once, at dialog creation; a tap later launches whatever was
            // chosen at that moment.
            if (isIntentResolvable(this, intent)) {

                openSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before the launch, so it is set even if the settings
                        // activity then fails to open.
                        guidePrefs.edit().putBoolean("autoEnabled", true).apply();

                        if (mainDialog != null && mainDialog.isShowing()) {
                            mainDialog.dismiss();
                        }
                        // For one manufacturer on API 26 and later, the tap opens a fixed
                        // startup-manager component instead of the resolved intent; every other
                        // device launches the resolved intent, and any launch error there is
                        // caught and printed.
                        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            Intent huaweiIntent =
                                    new Intent().setComponent(new ComponentName(
                                            "com.huawei.systemmanager",
                                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));

                            startActivity(huaweiIntent);
                        } else {
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
                // Stops at the first resolvable intent so that its listener is the one that
                // remains on the button.
                break;

            } else {
                // Runs for each intent that does not resolve, so this fallback listener applies
                // only if no later entry in the list resolves.
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    openSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            guidePrefs.edit().putBoolean("autoEnabled", true).apply();
                            if (mainDialog != null && mainDialog.isShowing()) {
                                mainDialog.dismiss();
                            }

                            Intent intent = new Intent().setComponent(new ComponentName(
                                    "com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));

                            startActivity(intent);
                        }
                    });

                } else {
                    openSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guidePrefs.edit().putBoolean("autoEnabled", true).apply();
                            if (mainDialog != null && mainDialog.isShowing()) {
                                mainDialog.dismiss();
                            }

                            // Tries manufacturer-specific activities in order; inside each branch
                            // every failed launch falls through to a catch that tries the next
                            // candidate class. The "vivo" test uses a case-sensitive contains,
                            // unlike the equalsIgnoreCase tests around it.
                            String manufacturer = Build.MANUFACTURER;
                            if ("INFINIX MOBILITY LIMITED".equalsIgnoreCase(manufacturer) &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                PackageManager packageManager = FaqsActivity.this.getPackageManager();
                                // When the helper package is missing, the tap only closes the
                                // dialog and opens nothing.
                                if (isPackageInstalled("com.transsion.phonemaster", packageManager)) {
                                    //App is installed
                                    Log.d("infinixTesting", "isInstalled");
                                    try {
                                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.transsion.phonemaster");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("infinixTesting", "Error : " + e.getMessage());
                                    }
                                }
                            } else if (manufacturer.contains("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setComponent(
                                            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setComponent(
                                                new ComponentName(
                                                        "com.vivo.permissionmanager",
                                                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                        startActivity(intent);
                                    } catch (Exception ed) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setClassName(
                                                    "com.iqoo.secure",
                                                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                            startActivity(intent);
                                        } catch (Exception edd) {
                                            ed.printStackTrace();
                                        }
                                    }
                                }

                            } else if (manufacturer.equalsIgnoreCase("oppo") &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Three candidate activities are tried in turn; the third failure
                                // is printed and the tap ends with the dialog already closed.
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.coloros.safecenter",
                                            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setClassName("com.oppo.safe",
                                                "com.oppo.safe.permission.startup.StartupAppListActivity");
                                        startActivity(intent);
                                    } catch (Exception ee) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setClassName("com.coloros.safecenter",
                                                    "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                            startActivity(intent);
                                        } catch (Exception eee) {
                                            eee.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Devices matched by none of the branches get only a toast; the
                                // dialog was already closed above, so the dismiss here finds it
                                // not showing.
                                Toast.makeText(FaqsActivity.this, "Already Enabled", Toast.LENGTH_SHORT).show();
                                if (mainDialog != null && mainDialog.isShowing()) {
                                    mainDialog.dismiss();
                                }
                            }


                        }
                    });
                }
            }
        }
    }


    /**
     * Two-slide protected-apps guide. The settings button and checkbox appear only on the second
     * page. A tap stores "autoEnabled" in guidePrefs and "isEnabled" in autoStartPrefs, closes the
     * guide and starts a startup-manager activity by explicit component name.
     */
    private void showHuaweiProtectedAppsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FaqsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.design_showlockscreen,
                null);
        builder.setView(dialogView);
        int[] clickPosition = {0};
        ArrayList<ModelSlider> slides = new ArrayList<>();

        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        Button openSettingsButton = (Button) dialogView.findViewById(R.id.btnOpenSettings);
        ImageView exitImage = (ImageView) dialogView.findViewById(R.id.imgExit);

        // The same "showAgain" mapping as the other guides: a checked box means the guide should
        // not show again.
        if (!guidePrefs.getBoolean("showAgain", true)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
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
        } else if (lockScreenDialog != null) {
            lockScreenDialog.show();
        }

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }
            }
        });


        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    guidePrefs.edit().putBoolean("showAgain", false).apply();
                } else {
                    guidePrefs.edit().putBoolean("showAgain", true).apply();
                }
            }
        });

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                guidePrefs.edit().putBoolean("autoEnabled", true).apply();
                // This is the only place in this file that writes autoStartPrefs.
                autoStartPrefs.edit().putBoolean("isEnabled", true).apply();
                if (lockScreenDialog != null && lockScreenDialog.isShowing()) {
                    lockScreenDialog.dismiss();
                }

                Intent intent = new Intent().setComponent(new ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));

                startActivity(intent);
            }
        });

        // Two slides, indices 0 and 1; the wrap at 2 and the check for ip 2 below both follow from
        // this count.
        slides.add(new ModelSlider(R.drawable.huawei2,
                "Make sure \n Call Announcer disable", "You need to disable call announcer from " +
                "protected apps for app to work properly"));

        slides.add(new ModelSlider(R.drawable.huawei1,
                "Enable All", "Make sure to all all of them."));

        ViewPager pager = dialogView.findViewById(R.id.pager);
        pager.setAdapter(new SliderPagerAdapter(this, slides));

        CircleIndicator indicator = dialogView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {

                // The counter wraps at 2, the slide count, so the one delayed move stays within
                // indices 0 and 1.
                if (clickPosition[0] == 2) {
                    clickPosition[0] = 0;
                }
                pager.setCurrentItem(clickPosition[0]++, true);
            }
        };
        handler.postDelayed(Update, 3000);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int ip = position + 1;
                Log.d("viewPagerTesting", "IndicatorScrolled :" + position + "" + 1);
                // Resting on index 1 gives ip 2, which shows the settings button. As in the
                // pinning guide, "isFirstTime" is written false through apply() and read back
                // immediately as false, so the checkbox appears only while "autoEnabled" is still
                // false.
                if (ip == 2) {
                    Log.d("myPagerTesting", "isFirstTime :" + guidePrefs.getBoolean("isFirstTime", true));
                    Log.d("myPagerTesting", "autoEnabled :" + guidePrefs.getBoolean("autoEnabled", false));
                    openSettingsButton.setVisibility(View.VISIBLE);
                    guidePrefs.edit().putBoolean("isFirstTime", false).apply();
                    if (!guidePrefs.getBoolean("autoEnabled", false) && !guidePrefs.getBoolean("isFirstTime", true)) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }

                } else {
                    openSettingsButton.setVisibility(View.GONE);
                    checkBox.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter synced with swipes; visibility of the button and checkbox is
                // handled in onPageScrolled.
                clickPosition[0] = position;
            }
        });
    }
}
