/*
 * Builds a lock-screen call display from intent extras: the number, a name or "Unknown Number",
 * and the caller photo. It then waits for the Room contact list. Each delivery looks for a contact
 * whose number matches once spaces are removed and shows that contact's theme, falling back to the
 * saved global theme or a built-in GIF. showTheme and playGif switch between the Fresco view for
 * GIFs and the Glide-fed image view for other pictures. The EventBus subscription and the
 * broadcast receiver are both registered in onCreate and released in onDestroy.
 */
package com.miritra.callerid.name.sms.announcer.free.colorActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.callServices.ForeGroundStarter;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.ContactsHolder;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;
import com.miritra.callerid.name.sms.announcer.free.models.JzzGifModel;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * The call screen below Android P, started by JzzIncomingCallReceiver with "callingNumber" and
 * "callingName". It shows the caller and the call-screen theme as ForeGroundStarter's overlay does:
 * the contact's own theme from Room first, else the theme chosen in AppSettings. It closes on any
 * JzzGifModel post (ring, off hook, idle) and on the "avengers" broadcast with flashAven=finish.
 */
public class JzzCustCallingScreen extends AppCompatActivity {
    @Inject
    public Lazy<AppSettings> themeSource;
    SimpleDraweeView dancingImage;
    ImageView userImage, gifImageView;
    TextView callingNumberText, callingNameText;
    RelativeLayout mainCallLayout;
    /**
     * Set once a contact's own theme is shown and never reset, so later list updates never fall
     * back to the global theme.
     */
    boolean imageShown = false;

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish".equals(intent.getStringExtra("flashAven"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
        // The flags are added before setContentView, so the window shows over the lock screen,
        // turns the display on and keeps it on while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.jzzactivity_custcalling_screen);

        mainCallLayout = findViewById(R.id.mainCallLayout);
        userImage = findViewById(R.id.userImage);
        callingNumberText = findViewById(R.id.callingNumber);
        callingNameText = findViewById(R.id.callingName);
        dancingImage = findViewById(R.id.dancingImage);
        gifImageView = findViewById(R.id.gifImageIV);

        final String number = getIntent().getStringExtra("callingNumber");
        String name = getIntent().getStringExtra("callingName");
        callingNumberText.setText(number);
        // A null or empty name shows "Unknown Number"; the number is shown as given.
        callingNameText.setText(name != null && name.length() > 0 ? name : "Unknown Number");
        try {
            // With no photo, or a failed lookup, the layout's default image stays.
            Bitmap photo = ForeGroundStarter.loadCallerPhoto(this, number);
            if (photo != null) {
                userImage.setImageBitmap(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isFlashEnabled needs both flash switches on; the whole layout then plays the flash
        // animation.
        if (themeSource.get().isFlashEnabled()) {
            mainCallLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.screen_call_flash));
        }

        // Registered before the observer below, so a post that arrives while themes load still
        // closes the screen.
        EventBus.getDefault().register(this);
        // JzzIncomingCallReceiver sends "avengers" with Context.sendBroadcast, not through
        // LocalBroadcastManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED accepts broadcasts from this app only.
            registerReceiver(finishReceiver, new IntentFilter("avengers"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("avengers"));
        }

        // The observer is tied to this activity's lifecycle and may run again each time the stored
        // contacts change.
        new ContactsHolder(this).getContacts().observe(this, new Observer<List<JzzContactsRoomModel>>() {
            @Override
            public void onChanged(List<JzzContactsRoomModel> contactsRoomModels) {
                try {
                    if (contactsRoomModels != null && number != null) {
                        for (JzzContactsRoomModel contact : contactsRoomModels) {
                            // Spaces are stripped on both sides, so "98 765" matches "98765",
                            // while "+" or "-" must match exactly. A null stored number throws and
                            // is caught below, which also skips the fallback theme.
                            if (number.replace(" ", "").equals(contact.getContactNumber().replace(" ", ""))) {
                                showTheme(contact.getGifPath(), contact.getGifName());
                                // The loop keeps going after a match, so with duplicate entries
                                // the last matching contact's theme is the one left showing.
                                imageShown = true;
                            }
                        }
                    }
                    if (!imageShown) {
                        if (themeSource.get().isCallScreenThemeSet()) {
                            showTheme(themeSource.get().getGifPath(), themeSource.get().getGifName());
                        } else {
                            // Used when no contact theme matched and no global theme is applied.
                            playGif(Uri.parse("android.resource://" + getPackageName() + "/drawable/gifnumber1"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built-in themes are resource URIs (path plus name without ".gif"), GIF files play through
     * Fresco and other images load through Glide.
     */
    private void showTheme(String path, String name) {
        if (path.contains("android.resource://")) {
            playGif(Uri.parse(path + name.replace(".gif", "")));
        } else if (name.endsWith(".gif") || name.endsWith(".GIF")) {
            playGif(Uri.fromFile(new File(path, name)));
        } else {
            // Images that are not GIFs hide the Fresco view and load into the plain image view.
            dancingImage.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(Uri.fromFile(new File(path, name))).into(gifImageView);
        }
    }

    private void playGif(Uri uri) {
        // Shows the Fresco view and hides the other one; auto-play starts an animated image as
        // soon as it loads.
        dancingImage.setVisibility(View.VISIBLE);
        gifImageView.setVisibility(View.GONE);
        dancingImage.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build());
    }

    /**
     * Every post (a new ring, off hook, idle) ends this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGifModel(JzzGifModel model) {
        // Finishes only when the post asks the screen to finish or reports an active call.
        if (model.isActivityShouldFinish() || model.isActive()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is caught and logged.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
