package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.n.ColorPagerAdapter;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * The colour-calling screen: the built-in call screens and the user's own images on two tabs.
 * A back press goes to the registered BackListener first, so a page can leave its selection mode
 * before the screen closes.
 */
public class ActivityMainColor extends AppCompatActivity {

    /**
     * Told about a back press in place of the activity.
     */
    public interface BackListener {
        void onBackRequested();
    }

    /**
     * Static, so a page can register before or after this activity is created. The last one set
     * wins.
     */
    private static BackListener backListener;

    @Inject
    public Lazy<AppSettings> themeSource;

    ViewPager pager;
    TabLayout tabLayout;

    public static void setBackListener(BackListener listener) {
        backListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_color);
        ((App) getApplication()).getComponent().inject(this);

        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabLayout);
        pager.setAdapter(new ColorPagerAdapter(getSupportFragmentManager()));
        // The tab titles come from the adapter's page titles.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.onBackRequested();
        } else {
            super.onBackPressed();
        }
    }
}
