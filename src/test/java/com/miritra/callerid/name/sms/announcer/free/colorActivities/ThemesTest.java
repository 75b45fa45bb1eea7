package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.colorActivities.colorCalling.ColorCallingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'G', 'I', 'F'});
        }
        return f;
    }

    @Test
    public void colorScreenTabListsBuiltInGifsThenFilesWithTheChosenMarked() throws Exception {
        write(new File(app.getFilesDir(), "LetItGo"), "5.gif");
        app.getSharedPreferences("prefColorCalling", Context.MODE_PRIVATE).edit()
                .putString("callScreenName", "gifnumber3").commit();

        ActivityMainColor activity = Robolectric.buildActivity(ActivityMainColor.class).setup().get();
        idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Color Screen", tabs.getTabAt(0).getText().toString());
        assertEquals("Custom Screen", tabs.getTabAt(1).getText().toString());
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals(ColorCallingFragment.class, page.getClass());
        RecyclerView grid = page.getView().findViewById(R.id.recycleViewScreen);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 6000);
        assertEquals(5, grid.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View mark = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selectedImage);
            assertEquals("row " + i, i == 2 ? View.VISIBLE : View.GONE, mark.getVisibility());
        }
    }
}
