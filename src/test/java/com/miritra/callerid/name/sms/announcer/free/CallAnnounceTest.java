/*
 * Incoming calls are driven as the phone would drive them. MyCallScreeningService_jzz screens the
 * call, then PHONE_STATE broadcasts go straight to JzzIncomingCallReceiver, which starts
 * ForeGroundStarter (the colour-call overlay) or TTS_Service, or, below P, the "mainServ"
 * CallService and the JzzCustCallingScreen activity. Started services are recorded, not run, so
 * tests build them from the recorded intents, fire the TTS init listener, advance the main looper
 * through delays, and poll in real time for work on other threads such as torch blinkers and Room
 * loads. setUp resets the static call-state fields and the Room singleton so one test's call does
 * not carry into the next.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.app.role.RoleManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.callReceiversJzz.JzzIncomingCallReceiver;
import com.miritra.callerid.name.sms.announcer.free.callServices.*;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.JzzCustCallingScreen;
import com.miritra.callerid.name.sms.announcer.free.contacts.Contact;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.*;
import com.miritra.callerid.name.sms.announcer.free.jzz_services.*;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_CallerNameSettingsFragment;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Incoming calls as the phone drives them: Telecom screening, then PHONE_STATE broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnounceTest {
    /**
     * CONTACT is known to the Contacts provider below; STRANGER is not.
     */
    static final String CONTACT = "+15551234567", STRANGER = "+15559876543";

    /** The phone's contacts: "Adam Reyes" at CONTACT. */
    public static class Contacts extends ContentProvider {
        /**
         * Only a phone_lookup of CONTACT returns a row. Every other query, STRANGER included, gets
         * an empty cursor with the requested columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().equals("/phone_lookup/" + CONTACT)) {
                Object[] row = new Object[columns.length];
                // display_name gets the name; every other requested column gets "7".
                for (int i = 0; i < row.length; i++) row[i] = columns[i].equals("display_name") ? "Adam Reyes" : "7";
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;
    SharedPreferences prefs;
    AppSettings settings;

    @Before
    public void setUp() throws InterruptedException {
        // A stopped overlay's torch thread ends within one blink, then releases the shared camera:
        // let it finish before this test opens the camera again.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matched by class-name suffix and waited on for at most 1 s per thread, so a torch
            // thread left over from an earlier test cannot hold the camera.
            if (t.getClass().getName().endsWith("ForeGroundStarter$FlashThread")) t.join(1000);
        }
        app = RuntimeEnvironment.getApplication();
        // READ_CONTACTS lets the receiver look up names. One test later denies it to cover hidden
        // numbers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS);
        // com.android.contacts is the authority the ContactsContract uris use, so lookups reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Germany is added for the test that sets speakingLocale to "de".
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // These static fields keep their values between tests in the same run, so each one is
        // reset to false.
        for (String f : "inCallActive ringingInProgress alreadyAttended shouldAnnounce".split(" ")) {
            ReflectionHelpers.setStaticField(JzzIncomingCallReceiver.class, f, false);
        }
        for (String f : "isRinging ringPending offHookSeen".split(" ")) {
            ReflectionHelpers.setStaticField(MyCallScreeningService_jzz.class, f, false);
        }
        JzzIncomingCallReceiver.callStateListener = null;
        JzzIncomingCallReceiver.callerNumber = null;
        // The Room singleton is closed and cleared so the next use opens a database for this
        // test's application.
        JzzContactsRoomDatabase room = ReflectionHelpers.getStaticField(JzzContactsRoomDatabase.class, "instance");
        if (room != null) room.close();
        ReflectionHelpers.setStaticField(JzzContactsRoomDatabase.class, "instance", null);
        prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // commit() writes at once. Calls are announced, and flash is on for callers.
        prefs.edit().putBoolean("call", true).putBoolean("isFlashEnabled", true).putBoolean("flashAlertCaller", true).commit();
        // The second file is "SpeakCallerName", the same one ContactsRepositoryFactory passes, so
        // settings changed here are seen by the code under test.
        settings = new AppSettings(app.getSharedPreferences("PrefName", Context.MODE_PRIVATE), app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE));
    }

    /** Telecom screens the call, the phone rings; returns what the screening started. */
    Intent screenAndRing(String number) {
        // The screening service is built fresh for each call.
        MyCallScreeningService_jzz screening = Robolectric.buildService(MyCallScreeningService_jzz.class).create().get();
        // A null handle models a hidden number.
        screening.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(number == null ? null : Uri.fromParts("tel", number, null)).build());
        // Screening lets every call through, hidden numbers included.
        assertFalse(shadowOf(screening).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        phoneState(EXTRA_STATE_RINGING, number);
        // 1200 ms lets the receiver's delayed service start happen. The return value is null if
        // nothing started.
        idleFor(1200);
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Each call uses a new receiver instance, so any state across broadcasts lives in the
     * receiver's statics.
     */
    void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new JzzIncomingCallReceiver().onReceive(app, intent);
    }

    void running(Class<?>... services) {
        // Sets what getRunningServices reports, which ServiceUtils.isServiceRunning matches by
        // class name. With no arguments, nothing is running.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> c : services) {
            list.add(new ActivityManager.RunningServiceInfo());
            list.get(list.size() - 1).service = new ComponentName(app, c);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /** The engine gets ready; returns what it says after the delay. */
    String spoken() {
        // Assumes an engine was created. After init succeeds, 700 ms lets speech scheduled on the
        // looper run.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idleFor(700);
        return shadowOf(tts).getLastSpokenText();
    }

    static <T extends Service> ServiceController<T> run(Class<T> service, Intent intent) {
        // Flags 0 and startId 1, as for a first start.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    static void sdk(int level) {
        // Tests restore 35 in finally blocks after lowering it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    List<View> overlays() {
        // The views added through the window manager, which are the overlays, in the order they
        // were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Waits for Room's themes to reach the screen; returns what its picture plays. */
    static String theme(View screen) throws InterruptedException {
        // Polls up to 2000 times, 10 ms apart (20 s), because the theme comes from Room off the
        // main thread. Each round runs the due looper tasks, and String.valueOf gives "null" if no
        // controller ever arrives.
        SimpleDraweeView gif = screen.findViewById(R.id.dancingImage);
        for (int i = 0; i < 2000 && gif.getController() == null; i++) {
            Thread.sleep(10);
            idleFor(0);
        }
        return String.valueOf(gif.getController());
    }

    String drawables() {
        // Prefix for drawable uris; adding "gifnumber2.gif" gives the image the stored theme
        // points at.
        return "android.resource://" + app.getPackageName() + "/drawable/";
    }

    /** Waits (real time: the blinkers are threads) until the torch is seen on. */
    static void awaitTorch(BooleanSupplier on) throws InterruptedException {
        // Up to 2000 tries 10 ms apart, so at most 20 s in real time.
        for (int i = 0; i < 2000; i++) {
            try {
                if (on.getAsBoolean()) return;
            } catch (NullPointerException torchModeNotSetYet) {
                // ShadowCameraManager throws until the first setTorchMode
            }
            Thread.sleep(10);
        }
        fail("torch never on");
    }

    @Test
    public void colourCallingShowsOverlaySpeaksBlinksAndGoesAwayOnAnswer() throws Exception {
        // The prefix keeps its trailing space, so it joins the name as "Hello Adam Reyes".
        settings.setColorCallEnabled(true);
        prefs.edit().putString("prefixText", "Hello ").putString("speakingLocale", "de").commit();
        // The Room insert runs on its own thread and is joined, since Room refuses queries on the
        // main thread by default.
        Thread room = new Thread(() -> new ContactsHolder(app).contactDao.insert(
                new JzzContactsRoomModel(CONTACT, "Adam Reyes", drawables(), "gifnumber2.gif", true)));
        room.start();
        room.join();
        Intent start = screenAndRing(CONTACT);
        // With colour calling on, the call starts the overlay service, not TTS_Service.
        assertEquals(ForeGroundStarter.class.getName(), start.getComponent().getClassName());
        ServiceController<ForeGroundStarter> overlay = run(ForeGroundStarter.class, start);
        View screen = overlays().get(0);
        assertEquals("Adam Reyes", text(screen, R.id.callingName));
        assertEquals(CONTACT, text(screen, R.id.callingNumber));
        // The stored row's gifnumber2 image is shown instead of the default.
        assertTrue(theme(screen).contains("drawable/gifnumber2"));
        assertEquals("Hello Adam Reyes is calling you", spoken());
        // The "de" speakingLocale makes the engine speak German.
        assertEquals(Locale.GERMANY, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        awaitTorch(() -> {
            // The overlay's torch uses the legacy Camera, held in a static field, in torch flash
            // mode.
            Camera camera = ReflectionHelpers.getStaticField(ForeGroundStarter.class, "camera");
            return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
        });

        // The answer button removes the overlay and the service stops itself.
        screen.findViewById(R.id.anim_call_start).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
    }

    @Test
    public void unknownCallerOverlayGoesAwayOnHangUpAndNoNumberCallShowsNothing() throws Exception {
        settings.setColorCallEnabled(true);
        Intent start = screenAndRing(STRANGER);
        ServiceController<ForeGroundStarter> overlay = run(ForeGroundStarter.class, start);
        assertEquals("Unknown Number", text(overlays().get(0), R.id.callingName));
        // A stranger has no stored theme, so gifnumber1 is used.
        assertTrue(theme(overlays().get(0)).contains("drawable/gifnumber1"));
        assertEquals("Unknown Number is calling you", spoken());

        // The overlay is reported as running, so the hang-up sends it an intent with start=false.
        running(ForeGroundStarter.class);
        phoneState(EXTRA_STATE_IDLE, null);
        Intent stop = shadowOf(app).getNextStartedService();
        assertFalse(stop.getBooleanExtra("start", true));
        overlay.withIntent(stop).startCommand(0, 2);
        // 850 ms lets the delayed removal run before the window views are checked.
        idleFor(850);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();

        // With nothing running and a hidden number, no service is started at all.
        running();
        assertNull(screenAndRing(null));
    }

    @Test
    public void endButtonOnTheOverlayRemovesIt() {
        // Started directly with start=true, bypassing the screening and the receiver.
        ServiceController<?> overlay = run(ForeGroundStarter.class, new Intent().putExtra("start", true).putExtra("callingNumber", STRANGER));
        overlays().get(0).findViewById(R.id.anim_call_end).performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
    }

    /** Whether a flash animation has started playing on the view. */
    static boolean flashed(View layout) {
        // True if any animation attached to the view has started.
        return shadowOf(layout).getAnimations().stream().anyMatch(Animation::hasStarted);
    }

    /** Whether a call's screen flashes: the overlay (P+) and the below-P screen must agree. */
    boolean callScreensFlash() throws InterruptedException {
        // The newest overlay's mainCallLayout is checked, in case an earlier one is still
        // attached.
        ServiceController<?> overlay = run(ForeGroundStarter.class, new Intent().putExtra("start", true).putExtra("callingNumber", STRANGER));
        View layout = overlays().get(overlays().size() - 1).findViewById(R.id.mainCallLayout);
        // A started flash timer ticks on its own thread: wait in real time for its first tick.
        for (int i = 0; i < 2000 && ReflectionHelpers.getField(overlay.get(), "flashTimer") != null
                && (int) ReflectionHelpers.getField(overlay.get(), "flashState") == 0; i++) {
            // The wait ends as soon as flashTimer is null (no flashing) or flashState leaves 0
            // (the first tick ran), or after 20 s.
            Thread.sleep(10);
        }
        // 100 ms lets the tick's main-thread work start the animation.
        idleFor(100);
        boolean flashed = flashed(layout);
        overlay.destroy();
        // The below-P calling screen, given the same number, must flash exactly when the overlay
        // did.
        JzzCustCallingScreen screen = Robolectric.buildActivity(JzzCustCallingScreen.class,
                new Intent().putExtra("callingNumber", STRANGER)).setup().get();
        assertEquals(flashed, flashed(screen.findViewById(R.id.mainCallLayout)));
        return flashed;
    }

    @Test
    public void callScreensFlashOnlyWithCallFlashAlertsOn() throws Exception {
        // setUp turned flash and caller flash alerts on, so both screens flash.
        assertTrue(callScreensFlash());
        // Flash alerts for messages only.
        prefs.edit().putBoolean("flashAlertCaller", false).putBoolean("flashAlertSMS", true).commit();
        assertFalse(callScreensFlash());
    }

    @Test
    public void colourCallingOffSpeaksAndBlinksThroughTtsServiceUntilAnswered() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Registers camera "0" so the camera2 torch path has a camera to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Intent start = screenAndRing(CONTACT);
        // Colour calling is off here, so the call goes to TTS_Service instead of the overlay.
        assertEquals(TTS_Service.class.getName(), start.getComponent().getClassName());
        ServiceController<TTS_Service> tts = run(TTS_Service.class, start);
        assertEquals("Adam Reyes is calling you", spoken());
        awaitTorch(() -> shadowOf(cameras).getTorchMode("0"));

        running(TTS_Service.class);
        // Answering while TTS_Service is reported running stops that service. Destroying it then
        // shuts the engine down.
        phoneState(EXTRA_STATE_OFFHOOK, null);
        assertEquals(TTS_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tts.destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    /** What is said for number under AnnouncerList mode: overlay, TTS_Service, below P. */
    String[] announced(int mode, String number) {
        // Each path gets its own service instance, and each is destroyed before the next one runs.
        prefs.edit().putInt("AnnouncerList", mode).commit();
        String[] said = new String[3];
        // The overlay is given the name directly, so only the mode decides whether it speaks.
        ServiceController<?> service = run(ForeGroundStarter.class, new Intent().putExtra("start", true).putExtra("callingNumber", number)
                .putExtra("callingName", CONTACT.equals(number) ? "Adam Reyes" : "Unknown Number"));
        said[0] = spoken();
        service.destroy();
        // TTS_Service takes the number under "number" and resolves the caller itself.
        service = run(TTS_Service.class, new Intent().putExtra("start", true).putExtra("number", number));
        said[1] = spoken();
        service.destroy();
        // At API 27 the ringing broadcast stores the caller, then CallService runs with
        // "mainServ". The idle broadcast afterwards clears the receiver's state before the next
        // call.
        sdk(27);
        try {
            phoneState(EXTRA_STATE_RINGING, number);
            service = run(CallService.class, new Intent().setAction("mainServ"));
            said[2] = spoken();
            service.destroy();
            phoneState(EXTRA_STATE_IDLE, null);
        } finally {
            sdk(35);
        }
        return said;
    }

    @Test
    public void announcerListChoosesWhoIsAnnouncedOnEveryPath() {
        // Flash is off so only speech is exercised across the nine runs.
        prefs.edit().putBoolean("isFlashEnabled", false).commit();
        // Adam Reyes is on the announcer list.
        new ContactsDatabase(app).addContact(new Contact("Adam Reyes", CONTACT));
        String[] nobody = {null, null, null};
        // Mode 0 announces everyone, but each path words a stranger differently: the overlay uses
        // its name extra, TTS_Service the bare number, and CallService adds "An Unknown Number".
        assertArrayEquals(new String[]{"Unknown Number is calling you", STRANGER + " is calling you",
                "An Unknown Number " + STRANGER + " is calling you."}, announced(0, STRANGER));
        assertArrayEquals(new String[]{"Adam Reyes is calling you", "Adam Reyes is calling you",
                "Adam Reyes is calling you."}, announced(1, CONTACT));
        // Mode 1 announces only listed numbers, so a stranger and the short number 411 get silence
        // on every path.
        assertArrayEquals(nobody, announced(1, STRANGER));
        assertArrayEquals(nobody, announced(1, "411"));
        // Mode 2 skips the listed contact on every path.
        assertArrayEquals(nobody, announced(2, CONTACT));
    }

    @Test
    public void belowPCallServiceSpeaksAndCallScreenShowsAndClosesOnAnswerAndHangUp() throws Exception {
        settings.setColorCallEnabled(true);
        // Colour calling and the call screen are applied with theme gifnumber3, and CallService is
        // reported running.
        settings.setCallScreenApplied(true);
        settings.setGifPath(drawables());
        settings.setGifName("gifnumber3");
        running(CallService.class);
        sdk(27);
        Intent screenIntent;
        ServiceController<CallService> service;
        try {
            phoneState(EXTRA_STATE_RINGING, CONTACT);
            // At API 27 the ringing broadcast starts two services. The first has no action; the
            // second, with "mainServ", is the one run.
            assertNull(shadowOf(app).getNextStartedService().getAction());
            service = run(CallService.class, shadowOf(app).getNextStartedService());
            assertEquals("mainServ", service.getIntent().getAction());
            assertEquals("Adam Reyes is calling you.", spoken());
            // 850 ms after speaking, the calling screen activity is started with the caller's
            // details.
            idleFor(850);
            screenIntent = shadowOf(app).getNextStartedActivity();
        } finally {
            sdk(35);
        }
        JzzCustCallingScreen screen = Robolectric.buildActivity(JzzCustCallingScreen.class, screenIntent).setup().get();
        View shown = screen.getWindow().getDecorView();
        assertEquals("Adam Reyes", text(shown, R.id.callingName));
        assertEquals(CONTACT, text(shown, R.id.callingNumber));
        assertTrue(theme(shown).contains("drawable/gifnumber3"));
        // Opened directly with only a stranger's number, it shows "Unknown Number".
        JzzCustCallingScreen unknown = Robolectric.buildActivity(JzzCustCallingScreen.class,
                new Intent(app, JzzCustCallingScreen.class).putExtra("callingNumber", STRANGER)).setup().get();
        assertEquals("Unknown Number", text(unknown.getWindow().getDecorView(), R.id.callingName));

        sdk(27);
        try {
            // Answering finishes the open screen. Of the two services started next, the second is
            // delivered to CallService and makes it stop itself.
            phoneState(EXTRA_STATE_OFFHOOK, null);
            idleFor(0);
            assertTrue(screen.isFinishing());
            shadowOf(app).getNextStartedService();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // Hanging up finishes the other screen as well.
            phoneState(EXTRA_STATE_IDLE, null);
            idleFor(0);
            assertTrue(unknown.isFinishing());

            shadowOf(app).clearStartedServices();
            // A hidden number ringing: the second started service carries "stopServ", and no
            // caller number is stored.
            phoneState(EXTRA_STATE_RINGING, null);
            shadowOf(app).getNextStartedService();
            assertEquals("stopServ", shadowOf(app).getNextStartedService().getAction());
            assertNull(JzzIncomingCallReceiver.callerNumber);

            // A hidden number without the contacts permission: the screen and the stop still follow.
            phoneState(EXTRA_STATE_IDLE, null);
            idleFor(850);
            shadowOf(app).clearNextStartedActivities();
            shadowOf(app).clearStartedServices();
            // With READ_CONTACTS denied and the number hidden, the stop still comes and the
            // calling screen still opens after 850 ms.
            shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
            phoneState(EXTRA_STATE_RINGING, null);
            shadowOf(app).getNextStartedService();
            assertEquals("stopServ", shadowOf(app).getNextStartedService().getAction());
            idleFor(850);
            assertEquals(JzzCustCallingScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            sdk(35);
        }
    }

    @Test
    public void ringingPausesMessageSpeechAndTurnsTorchAndSosOff() {
        // The message hub, torch and SOS services are reported running, so ringing must tell each
        // of them.
        running(JzzSMSAnnouncer_Service.class, jzz_MyTorchLightServiceControler.class, jzz_SOSLight_Service.class);
        List<String> turnedOff = new ArrayList<>();
        BroadcastReceiver lights = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Only broadcasts carrying turnOff=true are recorded.
                if (intent.getBooleanExtra("turnOff", false)) turnedOff.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("torchLightEvents");
        filter.addAction("sosLightEvents");
        LocalBroadcastManager.getInstance(app).registerReceiver(lights, filter);
        phoneState(EXTRA_STATE_RINGING, CONTACT);
        idleFor(0);
        // Torch first, then SOS, each turned off by a local broadcast.
        assertEquals(Arrays.asList("torchLightEvents", "sosLightEvents"), turnedOff);
        // The opposite defaults make each isEnabled assertion depend on a stored value: false
        // while ringing, true again after idle.
        assertFalse(AppFlags.smsSpeakEnabled.get() || AppFlags.whatsAppSpeakEnabled.get() || AppFlags.batterySpeakEnabled.get() || prefs.getBoolean("isEnabled", true));

        phoneState(EXTRA_STATE_IDLE, null);
        assertTrue(AppFlags.smsSpeakEnabled.get() && AppFlags.whatsAppSpeakEnabled.get() && AppFlags.batterySpeakEnabled.get() && prefs.getBoolean("isEnabled", false));
        LocalBroadcastManager.getInstance(app).unregisterReceiver(lights);
    }

    @Test
    public void callerNameSettingsScreenSwitchesPrefixHelpAndAd() {
        // Policy access is granted up front, so the silent-mode switch stores its value directly
        // (checked below).
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Cleared so the screen opens with no stored settings.
        prefs.edit().clear().commit();
        ActivityController<jzz_CallerNameSettingsFragment> controller =
                Robolectric.buildActivity(jzz_CallerNameSettingsFragment.class).setup();
        jzz_CallerNameSettingsFragment screen = controller.get();
        idleFor(0);
        // The ad placeholder text shows and the ad template stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adPlaceText).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.my_template).getVisibility());
        SwitchCompat call = screen.findViewById(R.id.switch1);
        // Without the call-screening role the switch refuses to turn on and shows a toast. The
        // role is then granted.
        call.performClick();
        assertFalse(call.isChecked());
        assertEquals("Please enable dialer first.", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole("android.app.role.CALL_SCREENING");

        // Clicks each switch once. The call switch now turns on, and one of the clicks leaves a
        // dialog open.
        for (int id : new int[]{R.id.switch1, R.id.silent_mode_announce, R.id.announce_vibrate_mode, R.id.announce_delay, R.id.announce_repeat}) {
            screen.findViewById(id).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(prefs.getBoolean("call", false) && settings.isAnnouncerEnabled());
        assertTrue(prefs.getBoolean("AnnouncewhileSilentMode", false) && prefs.getBoolean("AnnouncewhileVibrateMode", false));
        assertTrue(prefs.getBoolean("AnnounceDelay", false) && !prefs.getBoolean("AnnounceRepeat", true));
        // After pause and resume, the call switch and its stored value are both still on.
        controller.pause().resume();
        assertTrue(call.isChecked() && prefs.getBoolean("call", false));

        ((EditText) screen.findViewById(R.id.prefix_ET)).setText("Hello");
        // Test speaks the typed prefix before the name part. Save stores the prefix, and help
        // opens a dialog.
        screen.findViewById(R.id.test_prefix_btn).performClick();
        assertEquals("Hello is calling you", spoken());
        screen.findViewById(R.id.save_prefix_btn).performClick();
        assertEquals("Hello", prefs.getString("prefixText", null));
        screen.findViewById(R.id.img_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
