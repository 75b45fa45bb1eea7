/*
 * Drives the voice settings screen, the speaking-language picker, the FAQ screen and the sound
 * preferences screen through clicks under Robolectric. Results are read back from the shared
 * preference file, the intents each screen started, the most recent dialog or toast, and the
 * shadow text-to-speech engine. Manufacturer and secure settings are changed partway through a
 * test so that one activity instance shows different branches. The main looper is paused, so
 * delayed work only runs when a test idles it.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritra.callerid.name.sms.announcer.free.jzz_updated.SelectSpeakingLang;
import com.miritra.callerid.name.sms.announcer.free.jzz_updated.jzz_SettingsChoiceMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** Speaking language, voice settings, FAQ and the sound preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the screens store their choices in this file, so the tests read
     * stored values straight from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", 0);

    @Test
    public void languageRowStoresTheChoiceMarksItAndTheVoiceSpeaksIt() {
        org.robolectric.android.controller.ActivityController<jzz_SettingsChoiceMenuFragment> voice =
                Robolectric.buildActivity(jzz_SettingsChoiceMenuFragment.class).setup();
        // Clicking the language row should start the picker; getNextStartedActivity returns that
        // intent and removes it.
        voice.get().findViewById(R.id.speakingLang).performClick();
        Intent row = shadowOf(voice.get()).getNextStartedActivity();
        assertEquals(SelectSpeakingLang.class.getName(), row.getComponent().getClassName());

        // The picker is built from the captured intent, as if the voice screen had really started
        // it.
        SelectSpeakingLang screen = Robolectric.buildActivity(SelectSpeakingLang.class, row).setup().get();
        Button france = screen.findViewById(R.id.France);
        france.performClick();
        assertEquals("fr", prefs.getString("speakingLocale", null));
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom),
        // used here as the mark on the chosen row; the unchosen English row has none.
        assertNotNull(france.getCompoundDrawables()[2]);
        assertNull(((Button) screen.findViewById(R.id.English)).getCompoundDrawables()[2]);

        // Pausing and resuming runs the voice screen's onResume again, which is where the label is
        // expected to pick up the stored "fr".
        voice.pause().resume();
        assertEquals("fr", ((TextView) voice.get().findViewById(R.id.select_language_small_tv)).getText().toString());
        // Registered before the init callback fires, because in this flow the language is applied
        // from within onInit.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        // The most recently created engine is the one the voice screen made.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onInit is called directly with SUCCESS, because the shadow engine never calls it on its
        // own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void voiceBarsTestSaveResetAndDoNotDisturbPrompt() {
        jzz_SettingsChoiceMenuFragment voice = Robolectric.buildActivity(jzz_SettingsChoiceMenuFragment.class).setup().get();
        // Moves the paused looper's clock on by 400 ms, so a prompt that was posted with a delay
        // during setup gets shown.
        idleFor(400);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted, which is the start of the settings screen.
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(voice).getNextStartedActivity().getAction());

        // Opens the pitch panel before the seek bars are set. The saved values show the scale:
        // progress 15 becomes pitch 1.5 and progress 8 becomes speed 0.8, that is, progress
        // divided by 10.
        voice.findViewById(R.id.pitch_settings_tv).performClick();
        ((SeekBar) voice.findViewById(R.id.seekBarPitch)).setProgress(15);
        ((SeekBar) voice.findViewById(R.id.seekBarSpeed)).setProgress(8);
        voice.findViewById(R.id.testSpeak).performClick();
        // The expected phrase includes its trailing space, so it must match exactly.
        assertEquals("hello welcome to acme ", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        voice.findViewById(R.id.save_pitch_settings).performClick();
        assertEquals(1.5f, prefs.getFloat("pitch", 0), 0.001f);
        assertEquals(0.8f, prefs.getFloat("speed", 0), 0.001f);

        // Reset goes back to the system's normal voice (unset settings: 1x) and the announcement volume.
        voice.findViewById(R.id.reset_defaults).performClick();
        // Save is clicked again after reset, so the stored values reflect the reset state rather
        // than the earlier 1.5 and 0.8.
        voice.findViewById(R.id.save_pitch_settings).performClick();
        int max = ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is stored as two below the stream maximum; a maximum of 15, for example,
        // would give 13.
        assertEquals(max - 2, prefs.getInt("mediaVolume", -1));
        assertEquals(1.0f, prefs.getFloat("pitch", 0), 0.001f);
        // speedInt 10 is normal speed on the same divide-by-ten scale.
        assertEquals(10, prefs.getInt("speedInt", 0));
        assertTrue(ShadowToast.showedToast("Reset Successful"));
    }

    @Test
    public void faqQuestionsOpenAndCloseGuidesByMakerAndNotificationCheck() {
        FaqsActivity faq = Robolectric.buildActivity(FaqsActivity.class).setup().get();
        // Each row pairs a question id with the id of its answer panel.
        int[][] qa = {{R.id.question1, R.id.answer1Complete}, {R.id.question2, R.id.answer2Complete},
                {R.id.question3, R.id.answer3Complete}, {R.id.question4, R.id.answer4Complete},
                {R.id.question5, R.id.answer5Complete}};
        // The question is clicked twice, which checks that the first click opens the answer and
        // the second closes it.
        for (int[] row : qa) {
            faq.findViewById(row[0]).performClick();
            assertEquals(View.VISIBLE, faq.findViewById(row[1]).getVisibility());
            faq.findViewById(row[0]).performClick();
            assertEquals(View.GONE, faq.findViewById(row[1]).getVisibility());
        }

        // Xiaomi: the Redmi guide, whose auto-start row opens MIUI's auto-start screen.
        ShadowBuild.setManufacturer("Xiaomi");
        faq.findViewById(R.id.question3).performClick();
        faq.findViewById(R.id.protectedApps).performClick();
        // The first dialog's auto-start row opens another dialog, so getLatestDialog is called
        // again to reach the settings button.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_autostart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenSettings).performClick();
        // Only the package of the started component is checked here, not its class.
        assertEquals("com.miui.securitycenter", shadowOf(faq).getNextStartedActivity().getComponent().getPackageName());
        // Vivo: the generic auto-start guide sends the user to Vivo's screen.
        ShadowBuild.setManufacturer("vivo");
        faq.findViewById(R.id.protectedApps).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenSettings).performClick();
        assertEquals("com.iqoo.secure", shadowOf(faq).getNextStartedActivity().getComponent().getPackageName());
        // An unlisted maker whose auto-start screen is on the phone (not the list's last) gets that screen.
        android.content.ComponentName letv = new android.content.ComponentName(
                "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        // Registering the component makes the package manager resolve it, so the screen sees this
        // auto-start screen as installed on the phone.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(letv);
        ShadowBuild.setManufacturer("LeMobile");
        faq.findViewById(R.id.protectedApps).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpenSettings).performClick();
        assertEquals(letv, shadowOf(faq).getNextStartedActivity().getComponent());

        // Notification access: off shows the dialog, on says so.
        faq.findViewById(R.id.question5).performClick();
        faq.findViewById(R.id.notiEnable).performClick();
        // With no listener access recorded, the click shows the dialog, and its button opens the
        // notification-listener settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.notiDialogSettings).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(faq).getNextStartedActivity().getAction());
        // The enabled_notification_listeners secure setting lists the granted listener components;
        // adding this app's listener makes the next click take the "already enabled" branch.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/.jzz_services.JzzNotificationListnerService");
        faq.findViewById(R.id.notiEnable).performClick();
        assertTrue(ShadowToast.showedToast("Notifications already enabled"));
    }

    @Test
    public void soundPreferencesScreenFromManifest() throws Exception {
        // The class name comes from the package manager, so the test needs jzz_PreferencesEdit to
        // be declared in the manifest.
        Class<?> screen = Class.forName(app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, jzz_PreferencesEdit.class), 0).name);
        String tone = "content://media/internal/audio/media/7";
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone);
        org.robolectric.android.controller.ActivityController<? extends PreferenceActivity> controller =
                Robolectric.buildActivity(screen.asSubclass(PreferenceActivity.class)).setup();
        PreferenceActivity activity = controller.get();
        for (String key : new String[]{"ringtone", "notification", "alarm"}) {
            assertTrue(activity.findPreference(key) instanceof RingtonePreference);
        }
        // No tone chosen here: the phone's own stays.
        controller.pause();
        assertEquals(tone, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    private static void idle() {
        // Runs every task that is due now without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock forward by the given time and runs every task that
        // falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
