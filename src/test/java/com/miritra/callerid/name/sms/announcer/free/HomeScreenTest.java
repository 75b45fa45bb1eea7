/*
 * Drives the launch path and the home screen ActivityHome_jzz under Robolectric, tapping views as
 * a user would. Each test checks the started activities and services, stored preferences, dialogs
 * and toasts. start() grants the phone permissions and the call-screening role, and optionally
 * camera, overlay and notification access. It then builds the screen, keeping its controller so
 * returnToHome can cycle the lifecycle the way coming back from a settings screen does. Permission
 * flows follow one order: tap the switch, press Allow in the dialog, check the settings intent,
 * grant the permission, then return to home. Switch images load asynchronously, so isOn waits for
 * a drawable and judges it by pixel colour, while waitFor retries any check until it passes.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzNotificationListnerService;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.JzzSMSAnnouncer_Service;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.SplashDo;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The home screen's jobs, each tried from its view as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Package prefix with a trailing dot, so relative class names like "FaqsActivity" join into
     * full names.
     */
    private static final String PKG = "com.miritra.callerid.name.sms.announcer.free.";
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);
    /**
     * Kept so returnToHome can run lifecycle steps on the same activity instance.
     */
    private ActivityController<ActivityHome_jzz> controller;
    private ActivityHome_jzz home;

    /**
     * Phone state, call answering, contacts and the call-screening role are always granted;
     * grantAll also grants camera, overlay drawing and notification access, so false leaves those
     * switches needing their permission dialogs.
     */
    private void start(boolean grantAll) {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ANSWER_PHONE_CALLS, READ_CONTACTS);
        roles().addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        if (grantAll) {
            shadowOf(app).grantPermissions(CAMERA);
            ShadowSettings.setCanDrawOverlays(true);
            grantNotificationAccess();
        }
        controller = Robolectric.buildActivity(ActivityHome_jzz.class).setup();
        home = controller.get();
        idle();
    }

    private org.robolectric.shadows.ShadowRoleManager roles() {
        return shadowOf(app.getSystemService(RoleManager.class));
    }

    private void grantNotificationAccess() {
        // Lists the listener service as package/class in the secure setting, so the SMS switch can
        // find notification access granted on return.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + JzzNotificationListnerService.class.getName());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private void tapIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private void returnToHome() {
        // Pause, stop, restart, start, resume, as when the user comes back from a settings screen,
        // so checks run on resume see the newly granted access.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    /** The class or action of the last activity started since the previous call. */
    private String lastStarted() {
        Intent last = null;
        // Drains the queue of started activities and keeps the newest; at least one start is
        // needed, or last stays null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) last = next;
        return last.getComponent() != null ? last.getComponent().getClassName() : last.getAction();
    }

    private Intent lastService() {
        Intent last = null;
        // Same draining for services; returns null when none was started.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) last = next;
        return last;
    }

    /** The switch image shows ON (green) or OFF (grey), once Glide has loaded it. */
    private boolean isOn(int id) throws InterruptedException {
        ImageView view = home.findViewById(id);
        waitFor(() -> assertNotNull(view.getDrawable()));
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples a pixel a twelfth of the way in and halfway down: for a 120 by 60 bitmap that is
        // (10, 30). Green above red by more than 40 counts as on, so 200 green and 100 red is on,
        // while a grey 150/150 is off.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 12, bitmap.getHeight() / 2);
        return Color.green(pixel) > Color.red(pixel) + 40;
    }

    private void waitFor(Runnable check) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                idle();
                check.run();
                return;
            } catch (AssertionError e) {
                // Once more than 2000 retries with 10 ms sleeps have failed, about 20 s, the last
                // AssertionError is rethrown.
                if (i > 2000) throw e;
                Thread.sleep(10);
            }
        }
    }

    /** Robolectric draws no frames by itself; the drawer slides as frames are drawn. */
    private void drawFrames() {
        View decor = home.getWindow().getDecorView();
        // Draws into an offscreen bitmap the size of the decor view; 20 rounds of 50 ms give the
        // drawer one second of clock to slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    private Dialog dialog() {
        // The most recent dialog any code showed, which the tests take to be the one the last tap
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherGoesThroughSplashAndInterstitialToHome() {
        // The consent screen starts the splash at once; after idling, a "No fill" message must
        // have been logged under the InterAdTesting tag.
        Robolectric.buildActivity(UserConsentActivity.class).setup();
        assertEquals(SplashDo.class.getName(), lastStarted());
        idle();
        assertTrue(ShadowLog.getLogsForTag("InterAdTesting").stream().anyMatch(l -> "No fill".equals(l.msg)));

        ActivityController<SplashDo> splash = Robolectric.buildActivity(SplashDo.class).setup();
        // Nothing is started at 4700 ms, but home is started by 4800 ms, so the splash delay falls
        // between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4700));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ActivityHome_jzz.class.getName(), lastStarted());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void homeShowsItsRowsAndTheAdPlaceholderWhenNoAdLoads() {
        start(false);
        assertTrue(home.findViewById(R.id.anouncer_list).isShown() && home.findViewById(R.id.switchFlash).isShown());
        // With no ad loaded, the placeholder text shows and the ad template is gone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.adPlaceText).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.my_template).getVisibility());
    }
    @Test
    public void callerSwitchAsksForTheScreeningRoleThenTurnsOnAndOff() throws Exception {
        start(true);
        // The role is removed after setup, so the tap finds it missing and shows the screening
        // dialog.
        roles().removeHeldRole(RoleManager.ROLE_CALL_SCREENING);
        tap(R.id.switchAnnouncer);
        Dialog screening = dialog();
        assertEquals("Call Screening Service", text(screening, R.id.txtTitle));
        tapIn(screening, R.id.btnAllow);
        // The role request goes through startActivityForResult; its answer is fed back later with
        // receiveResult.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());

        // The role is held again before the result arrives, so the screen sees it granted when
        // handling RESULT_OK.
        roles().addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertTrue(prefs.getBoolean("call", false));
        assertFalse(screening.isShowing());
        assertTrue(isOn(R.id.switchAnnouncer));

        tap(R.id.switchAnnouncer);
        assertFalse(prefs.getBoolean("call", true));
        assertEquals("Call Announcer disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(isOn(R.id.switchAnnouncer));
    }

    @Test
    public void deniedPhonePermissionOffersTheAppSettings() {
        // Nothing is granted here, so setup asks for the phone permissions with request code 11.
        controller = Robolectric.buildActivity(ActivityHome_jzz.class).setup();
        home = controller.get();
        assertEquals(11, shadowOf(home).getLastRequestedPermission().requestCode);
        // Both permissions are answered as denied, which brings up an alert whose positive button
        // opens the app's details settings.
        home.onRequestPermissionsResult(11, new String[]{READ_PHONE_STATE, ANSWER_PHONE_CALLS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog open = (AlertDialog) dialog();
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("You need to enable call permission from settings for app to work properly.",
                text(open, android.R.id.message));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void colorSwitchAsksForOverlayAndTurnsOnOnReturn() throws Exception {
        start(false);
        tap(R.id.switchColorCalling);
        tapIn(dialog(), R.id.btnAllow);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStarted());
        ShadowSettings.setCanDrawOverlays(true);
        returnToHome();
        // AppSettings reads two preference files, "PrefName" and "SpeakCallerName", to report the
        // colour-call flag.
        AppSettings settings = new AppSettings(app.getSharedPreferences("PrefName", 0), app.getSharedPreferences("SpeakCallerName", 0));
        assertTrue(settings.isColorCallEnabled());
        assertTrue(isOn(R.id.switchColorCalling));

        tap(R.id.switchColorCalling);
        assertFalse(settings.isColorCallEnabled());
        assertFalse(isOn(R.id.switchColorCalling));
    }

    @Test
    public void smsSwitchWaitsForNotificationAccessThenStartsAndStopsTheAnnouncer() throws Exception {
        start(false);
        tap(R.id.switchSMS);
        tapIn(dialog(), R.id.btnAllow);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, lastStarted());
        grantNotificationAccess();
        returnToHome();
        assertTrue(prefs.getBoolean("sms", false));
        assertTrue(isOn(R.id.switchSMS));
        // Turning SMS on starts the SMS announcer service.
        assertEquals(JzzSMSAnnouncer_Service.class.getName(), lastService().getComponent().getClassName());

        tap(R.id.switchSMS);
        // Turning it off records one more service start, whose "type" extra is "smsAnnouncing".
        assertEquals("smsAnnouncing", lastService().getStringExtra("type"));
        assertFalse(isOn(R.id.switchSMS));
    }

    @Test
    public void whatsAppSwitchTurnsOnSenderAndContentTheFirstTime() throws Exception {
        start(true);
        // With every permission granted, the first tap turns on both the sender-name and
        // message-content flags and starts the announcer service.
        tap(R.id.switchWhatsapp);
        assertTrue(prefs.getBoolean("whatsAppSenderName", false));
        assertTrue(prefs.getBoolean("whatsAppMessageContent", false));
        assertEquals(JzzSMSAnnouncer_Service.class.getName(), lastService().getComponent().getClassName());
        assertTrue(isOn(R.id.switchWhatsapp));
        tap(R.id.switchWhatsapp);
        assertFalse(prefs.getBoolean("whatsAppSenderName", true));
    }

    @Test
    public void batterySwitchStartsBatteryAnnouncing() throws Exception {
        start(true);
        tap(R.id.switchBattery);
        assertTrue(prefs.getBoolean("isBatteryAnnounce", false));
        assertTrue(prefs.getBoolean("batteryLowSpeak", false));
        // The battery tap stores both battery flags and starts a service with the "events" extra
        // "startBattery".
        assertEquals("startBattery", lastService().getStringExtra("events"));
        assertTrue(isOn(R.id.switchBattery));
    }

    @Test
    public void flashSwitchAsksForTheCameraThenTurnsOn() throws Exception {
        start(false);
        tap(R.id.switchFlash);
        tapIn(dialog(), R.id.btnAllow);
        // Allow leads to a camera permission request; the test grants it and then answers the
        // request itself with code 4533.
        assertEquals(CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(CAMERA);
        home.onRequestPermissionsResult(4533, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("isFlashEnabled", false));
        assertTrue(isOn(R.id.switchFlash));
    }

    @Test
    public void theEightRowsOpenTheirScreens() {
        start(true);
        // Rows and expected screens are paired by index; the names are relative to PKG.
        int[] rows = {R.id.callerSpeaker, R.id.colorCall, R.id.smsSpeaker, R.id.whatsappAnnounce,
                R.id.batteryAnnounce, R.id.flashAlert, R.id.flashLight, R.id.anouncer_list};
        String[] screens = {"jzz_updated.jzz_CallerNameSettingsFragment", "colorActivities.ActivityMainColor",
                "jzz_updated.jzz_SmsSpeakSettingsFragment", "jzz_updated.WhatsAppSpeak", "jzz_updated.BatteryAlerts",
                "jzz_updated.jzz_FlashAlert_SettingsFragment", "jzz_updated.jzz_TorchLightActivity",
                "jzz_updated.Announcer_list_Activity"};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(PKG + screens[i], lastStarted());
        }
    }

    @Test
    public void drawerRowsOpenTheirScreensAndLinks() {
        start(true);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        int[] rows = {R.id.layoutContactThemes, R.id.layoutSettings, R.id.layoutFaq, R.id.layoutPrivacy,
                R.id.layoutShare, R.id.layoutMore, R.id.layoutSuggested};
        // The last four rows start intents with no component, so lastStarted returns their action:
        // VIEW for the links and CHOOSER for share.
        String[] opened = {PKG + "colorActivities.JzzSelectedThemes", PKG + "jzz_updated.jzz_SettingsChoiceMenuFragment",
                PKG + "FaqsActivity", Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_VIEW};
        for (int i = 0; i < rows.length; i++) {
            tap(R.id.img_menu);
            // Frames are drawn after opening so the drawer finishes sliding, and again after the
            // row tap so it has closed before the next row.
            drawFrames();
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            tap(rows[i]);
            assertEquals(opened[i], lastStarted());
            drawFrames();
            assertFalse(drawer.isDrawerVisible(Gravity.START));
        }
    }

    @Test
    public void privacyIconShowsThePrivacyText() throws Exception {
        start(true);
        tap(R.id.img_privacy);
        TextView text = dialog().findViewById(R.id.privacyData);
        // The privacy text is filled in later, so the check is retried until it starts with
        // "Privacy Policy".
        waitFor(() -> assertTrue(text.getText().toString().startsWith("Privacy Policy")));
    }

    @Test
    public void rateDialogShowsStarsAfterItsAnimationAndSendsToStoreOrMail() throws Exception {
        start(true);
        // Clicked without idling, so the stars can still be seen hidden before the animation ends.
        home.findViewById(R.id.layoutRate).performClick();
        Dialog rate = dialog();
        View stars = rate.findViewById(R.id.rateStars);
        assertEquals(View.GONE, stars.getVisibility());
        waitFor(() -> assertEquals(View.VISIBLE, stars.getVisibility()));
        assertEquals(View.GONE, rate.findViewById(R.id.lottieStars).getVisibility());
        ((MaterialRatingBar) stars).setRating(5);
        tapIn(rate, R.id.rateUsAllow);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());

        tap(R.id.layoutRate);
        Dialog again = dialog();
        ((MaterialRatingBar) again.findViewById(R.id.rateStars)).setRating(3);
        tapIn(again, R.id.rateUsAllow);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("mailto:"));
    }

    @Test
    public void backShowsExitDialogWithBuiltInSlotsOrTheFirestoreOnes() throws Exception {
        start(true);
        home.onBackPressed();
        idle();
        // With no stored document, the exit dialog shows its built-in second slot name, "Caller
        // ID".
        assertEquals("Caller ID", text(dialog(), R.id.secAdName));
        tapIn(dialog(), R.id.txtNo);

        File doc = new File(app.getFilesDir(), "firestore/gpsAdsArea/gpsAdsList.json");
        // mkdirs must create new directories, so the test fails if this path already exists.
        assertTrue(doc.getParentFile().mkdirs());
        try (FileWriter out = new FileWriter(doc)) {
            out.write("{\"firstAdName\":\"One\",\"secAdName\":\"Two\",\"thirdAdName\":\"Three\","
                    + "\"forthAdName\":\"Four\",\"firstAdLink\":\"https://example.com/one\"}");
        }
        // After the JSON is written under the app's files directory, returning to home lets the
        // next exit dialog show its names, "Two" in the second slot.
        returnToHome();
        home.onBackPressed();
        idle();
        Dialog exit = dialog();
        assertEquals("Two", text(exit, R.id.secAdName));
        // The announcer button opens the first slot's link.
        tapIn(exit, R.id.btnAnnouncer);
        assertEquals("https://example.com/one", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpIconShowsTheMakersGuides() {
        // The maker name is set before the screen starts; its help dialog offers rows whose guide
        // pagers hold 3 and 4 pages.
        ShadowBuild.setManufacturer("Xiaomi");
        start(true);
        tap(R.id.img_help);
        Dialog redmi = dialog();
        tapIn(redmi, R.id.layout_show);
        assertEquals(3, ((ViewPager) dialog().findViewById(R.id.pager)).getAdapter().getCount());
        tapIn(redmi, R.id.layout_protectedApps);
        ViewPager guide = dialog().findViewById(R.id.pager);
        assertEquals(4, guide.getAdapter().getCount());
        // Jumping to the last page without smooth scrolling leaves two page views attached, the
        // current one and its single neighbour, under ViewPager's default offscreen limit of one.
        guide.setCurrentItem(3, false);
        idle();
        assertEquals(2, guide.getChildCount());

        tapIn(redmi, R.id.layout_autostart);
        tapIn(dialog(), R.id.btnOpenSettings);
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", lastStarted());

        // With this maker name, the help tap shows a two-page guide, whose title is read from the
        // pager's last attached child.
        ShadowBuild.setManufacturer("huawei");
        tap(R.id.img_help);
        ViewPager huawei = dialog().findViewById(R.id.pager);
        assertEquals(2, huawei.getAdapter().getCount());
        TextView firstTitle = huawei.getChildAt(huawei.getChildCount() - 1).findViewById(R.id.title_sliding);
        assertEquals("Make sure \n Call Announcer disable", firstTitle.getText().toString());

        // A maker's auto-start screen that is on the phone, not the list's last, is the one opened.
        String letv = "com.letv.android.letvsafe.AutobootManageActivity";
        // Registers the auto-start activity so the package manager can resolve it; with the next
        // maker name, the dialog shows the guide description and a settings button that opens this
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.letv.android.letvsafe", letv));
        ShadowBuild.setManufacturer("Google");
        tap(R.id.img_help);
        assertTrue(dialog().findViewById(R.id.guideDesc).isShown());
        tapIn(dialog(), R.id.btnOpenSettings);
        assertEquals(letv, lastStarted());
    }
}
