/*
 * Starts the app as a launcher would and follows the chain of activities each screen starts inside
 * the package, running 4.8 s of main-looper time on each one so timed starts can fire. The last
 * screen built is the one whose next started activity is missing, has no component, or belongs to
 * another package. The test prints every visible, non-empty text on that screen. Only under native
 * graphics mode does it also lay out the decor view and save it as target/app-start.png.
 */
package com.miritra.callerid.name.sms.announcer.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as Android would and shows its first screen (see README, "Start the app"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity, in which case the loop body never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null && intent.getComponent() != null
                && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            // Resolved by class name, and asSubclass fails at once if the target is not an
            // Activity.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // 4800 ms of simulated time lets delayed work run, such as a timer that opens the next
            // screen, before the started activities are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
            // The activity this screen started, if any, is the next one built.
            intent = shadowOf(app).getNextStartedActivity();
        }

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Outside native graphics mode Robolectric does not draw real pixels, so the test stops
        // after printing the texts.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No picture: drawing it needs -Drobolectric.graphicsMode=NATIVE");
            return;
        }

        // Measured and laid out at the window's current size so drawing uses final positions. At
        // w360dp-h640dp xhdpi (scale 2) that is about 720 by 1280 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, so the target directory must
        // already exist there.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && view.isShown()
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first in child order, so the texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
