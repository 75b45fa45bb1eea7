/*
 * Checks that the activity the manifest marks as launcher can be built and shown, and that it
 * starts the splash screen. The launcher is found by querying the package manager with a
 * main/launcher intent, and its class is loaded by name. Robolectric's setup then takes it through
 * create, start and resume, after which its views and the first activity it started are checked.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.miritra.callerid.name.sms.announcer.free.jzz_updated.SplashDo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's launcher activity starts, shows its views and hands over to the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherFromManifestShowsItsViewsAndStartsSplash() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so get(0) is this app's own launcher; with no
        // launcher declared the list is empty and get(0) throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume, so anything the activity starts on its way to the
        // resumed state is already recorded.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();

        assertNotNull(activity.findViewById(R.id.acceptTerms));
        assertNotNull(activity.findViewById(R.id.privacyPolicyText));
        // getNextStartedActivity returns the earliest recorded start and removes it, so the splash
        // screen must be the first activity started during setup.
        assertEquals(SplashDo.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
