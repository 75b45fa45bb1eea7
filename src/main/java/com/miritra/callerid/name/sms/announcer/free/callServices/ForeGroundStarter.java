/*
 * Runs as a lifecycle-aware service that, on Android P and later and when started with a true
 * "start" extra, draws a full-screen incoming-call overlay above other apps. The overlay shows the
 * caller's number, name, contact photo and an animated or still theme image, and offers answer and
 * end controls through TelecomManager. Alongside it, the service may blink the screen with a
 * Timer, blink the camera torch on a background thread, and speak the caller's name again and
 * again with TextToSpeech through announceHandler. A start without that flag, the answer or end
 * controls, a "finish" broadcast handled by broadcastReceiver, and onDestroy all take the overlay
 * down through the same shared fields, windowManager, overlayRoot and callView, which are nulled
 * together so a second removal is skipped.
 */
package com.miritra.callerid.name.sms.announcer.free.callServices;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.android.internal.telephony.ITelephony;
import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.App;
import com.miritra.callerid.name.sms.announcer.free.R;
import com.miritra.callerid.name.sms.announcer.free.contacts.ContactsDatabase;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.ContactsHolder;
import com.miritra.callerid.name.sms.announcer.free.custJzzRoomDatabase.JzzContactsRoomModel;
import com.miritra.callerid.name.sms.announcer.free.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import dagger.Lazy;

/**
 * Extends LifecycleService so the service itself can act as the lifecycle owner when it observes
 * the LiveData from ContactsHolder; that observer is removed automatically when the service is
 * destroyed.
 */
public class ForeGroundStarter extends LifecycleService {
    /**
     * Created on the main thread in the start path of onStartCommand, and broadcastReceiver posts
     * dismissRunnable to it, so this handler must exist before a finish broadcast can do anything.
     */
    Handler uiHandler;
    @Inject
    Lazy<AppSettings> appSettings;
    /**
     * Rebuilt on every start call; its getContacts() LiveData drives the choice of theme image for
     * the matching contact.
     */
    ContactsHolder callerImageViewModel;
    /**
     * Scratch holder for the last theme file that was built; it is overwritten each time the
     * observer picks a file-based image.
     */
    File imageFile;
    /**
     * Created only when the flash setting is on. The Timer thread in startFlashBlink posts its
     * animation here, so the view work runs on the main thread, where this handler was made.
     */
    Handler flashHandler;
    /**
     * Needed by both the swipe and tap controls; acceptRingingCall exists from API 26 and endCall
     * from API 28, which is why those controls check different SDK levels.
     */
    TelecomManager telecomManager;
    private TextToSpeech tts;
    Handler announceHandler;
    /**
     * Replaced on every start call; onDestroy and the stop path remove only the instance currently
     * stored here from announceHandler.
     */
    Runnable announceRunnable;
    NotificationCompat.Builder notificationBuilder;
    AudioManager audioManager;
    NotificationManager notificationManager;
    /**
     * Filled by reflection in onStartCommand; it stays null when the hidden getITelephony method
     * cannot be reached.
     */
    ITelephony telephony;
    TelephonyManager telephonyManager;
    /**
     * dancingImage plays animated GIFs through Fresco, while gifImageView shows still images
     * through Glide. The observer makes exactly one of the two visible on each branch it takes.
     */
    SimpleDraweeView dancingImage;
    DraweeController imageController;
    RelativeLayout mainCallLayout;
    ImageView userImage, gifImageView;
    Notification notification;
    /**
     * A starting value only; scheduleNextAnnounce overwrites it with 600 or 6500 ms from the
     * AnnounceDelay preference before every post.
     */
    int announceDelay = 600;
    /**
     * Static, so it is shared across service instances. Whenever it is non-null together with
     * overlayRoot, the code treats the overlay as attached, and each teardown path nulls both of
     * them.
     */
    private static WindowManager windowManager;
    SharedPreferences prefs;
    LinearLayout callButtons1, callButtons2;
    /**
     * The camera, its parameters and torchOn are static, so the torch state outlives a single
     * service instance. toggleTorch flips torchOn on each call.
     */
    private static Camera camera;
    private static Camera.Parameters cameraParameters;
    private static boolean torchOn = false;
    /**
     * A new Timer is created on each startFlashBlink call; stopFlashRunnable cancels whichever one
     * is currently stored here.
     */
    Timer flashTimer;

    /**
     * Flash State:
     * Screen Light Flashing Handling
     */
    int flashState = 0, flashAlertTime = 1000;

    /**
     * Set once a Room contact matches the caller and never cleared, so after the first match every
     * later observer call also skips the fallback theme.
     */
    boolean imageShown = false;
    /**
     * Decided by the AnnouncerList preference in onStartCommand and read by announceRunnable on
     * every run. It keeps its earlier value when no case assigns it.
     */
    boolean shouldAnnounce = false;
    /**
     * Y positions from ACTION_DOWN and ACTION_UP on the swipe view; their difference decides
     * between answering and ending the call.
     */
    private float touchStartY, touchEndY;
    LottieAnimationView slideAnimView;
    LottieAnimationView startCallAnim, endCallAnim;
    /**
     * Static and created lazily by startTorch, so later calls reuse the same wake lock object.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * The window's root, which swallows the Back key; callView is attached to it as a child after
     * the root is added to the window.
     */
    private ViewGroup overlayRoot;
    private ViewGroup callView;
    /**
     * callingNameText holds the text that announceRunnable speaks, so whatever is shown there,
     * including "Unknown Number", is what gets announced.
     */
    TextView callingNumberText, callingNameText;

    /**
     * Opens the camera and keeps a preview running so that toggleTorch can switch the flash mode.
     * It is called only from FlashThread, so it runs off the main thread.
     */
    private void startTorch() {
        if (wakeLock == null) {
            PowerManager powerManager =
                    (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(powerManager != null)
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "myApp:NotifFlashlight");
        }
        // With no arguments, Camera.open() opens the first back-facing camera; it returns null
        // when there is none and throws when the camera cannot be connected. In both cases the
        // failure reaches FlashThread's catch.
        camera = Camera.open();

        // Start minimal preview surface so flash will work
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();

    }

    /**
     * Reads fresh parameters on every call and flips between TORCH and OFF based on torchOn.
     * Starting from torchOn false, the first call turns the torch on and the second turns it off.
     * It does nothing once releaseCamera has nulled the camera.
     */
    private void toggleTorch() {
        if (camera != null) {
            // Toggle the torch
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            torchOn = !torchOn;
        }
    }

    /**
     * Stops the preview, releases the camera and nulls the static field, so any later toggleTorch
     * call becomes a no-op; any exception is only logged.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Start Flash Screen
     */
    public void startFlashBlink() {
        flashTimer = new Timer();
        // Schedule flashing task
        flashTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (flashState == 0) {
                    Animation fadeAnimation =
                            AnimationUtils.loadAnimation(ForeGroundStarter.this, R.anim.screen_call_flash);
                    // The timer runs on its own thread; the view is animated on the main thread.
                    flashHandler.post(() -> mainCallLayout.startAnimation(fadeAnimation));
                    flashState = 1;
                }
            }
        }, 10, 100); // Initial delay: 10ms, repeat every 100ms
    }

    /**
     * Posted flashAlertTime ms after the blink starts. Cancelling a Timer lets any task already
     * running finish, and calling cancel again does no harm.
     */
    private Runnable stopFlashRunnable = new Runnable() {
        public void run() {
            if (flashTimer != null) {
                flashTimer.cancel();
            }
        }
    };

    /**
     * Torch blink loop that runs on its own thread, so the sleeps never block the main thread.
     */
    private class FlashThread extends Thread {

        /**
         * 20 cycles give 40 toggles with 39 sleeps of 300 ms, since the last sleep is skipped,
         * which is about 11.7 s. Starting from torchOn false, an even number of toggles leaves the
         * torch off.
         */
        int flashCount = 20; // number of on-off cycles
        int flashDelay = 300; // Delay between on and off

        public FlashThread() {
            super();
        }

        public void run() {
            try {
                startTorch();
                // Once running is false, the loop keeps counting down without toggling or
                // sleeping, so it reaches releaseCamera almost at once.
                for (int i = flashCount * 2; i > 0; i--) {
                    // Skip toggling once the service has been stopped
                    if (running) {
                        toggleTorch();

                        if (i != 1) {
                            Thread.sleep(flashDelay);
                        }
                    }

                }
                releaseCamera();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the number through PhoneLookup and takes a contact id, then decodes that contact's
     * photo stream. When there is no match, no photo, or a null cursor, it returns the decoded
     * default_circle drawable instead.
     */
    public static Bitmap loadCallerPhoto(Context context, String phoneNumber) {
        String contactId = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor contact = cr.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);

        if (contact != null) {
            // If the number matches several contacts, each row overwrites contactId, so the last
            // row's id is the one used.
            while (contact.moveToNext()) {
                contactId = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
            contact.close();
        }
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.default_circle);
        Log.i("contactId", "retrieveContactPhoto: id==" + contactId);
        if (contactId != null) {
            // The two-argument openContactPhotoInputStream returns the contact's thumbnail photo,
            // or null when the contact has none, and then the default image is kept.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return photo;
    }

    /**
     * Returns true when the device lacks a hardware Back or Home key, which onStartCommand takes
     * as a sign of an on-screen navigation bar that needs extra overlay height.
     */
    private boolean needsSoftNavPadding() {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasBack || !hasHome;
    }

    /**
     * Looks up the framework's navigation_bar_height dimen by name and returns 0 when the
     * identifier is not found.
     */
    private int getNavBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Slide Animation
     */

    public void slideUpToAnswer() {
        // Moves the view up by a quarter of its own height; with a 400 px tall view, that is 100
        // px.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, // X axis (no horizontal move)
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.25f // Y axis: from current position to 25% upwards
        );
        animation.setDuration(200);
        animation.setFillAfter(true); // keep the result after animation
        //Enabling the fill-enabled to make it effective
        animation.setFillEnabled(true);
        slideAnimView.startAnimation(animation);
        // The listener is attached in the same main-thread pass that starts the animation, and an
        // animation only advances on later frames, so onAnimationEnd still fires.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Below Oreo the animation plays but nothing follows, because acceptRingingCall
                // needs API 26. Without the ANSWER_PHONE_CALLS permission, the overlay is still
                // removed and the service stops; the call is just not answered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ContextCompat.checkSelfPermission(ForeGroundStarter.this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                        //Answering the call
                        telecomManager.acceptRingingCall();
                    }
                    //Finishing the service
                    if (windowManager != null && overlayRoot != null) {
                        windowManager.removeViewImmediate(overlayRoot);
                        windowManager = null;
                        overlayRoot = null;
                        callView = null;
                    }
                    ForeGroundStarter.this.stopSelf();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirror of slideUpToAnswer that moves the view down by a quarter of its height and ends the
     * call instead of answering it.
     */
    public void slideDownToEnd() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, // X axis (no horizontal move)
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.25f // Y axis: from current position to 25% downwards
        );
        animation.setDuration(200);
        animation.setFillAfter(true); // keep the result after animation
        //Enabling the fill-enabled to make it effective
        animation.setFillEnabled(true);
        slideAnimView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // endCall needs API 28, so below P the swipe only animates. Without the
                // permission, the call stays up, but the overlay is removed and the service stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(ForeGroundStarter.this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                        //Ending the call
                        telecomManager.endCall();
                    }
                    //Finishing the service
                    if (windowManager != null && overlayRoot != null) {
                        windowManager.removeViewImmediate(overlayRoot);
                        windowManager = null;
                        overlayRoot = null;
                        callView = null;
                    }
                    ForeGroundStarter.this.stopSelf();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((App) getApplicationContext()).getComponent().inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //If its above Oreo startForeground with notification channel
            startForegroundWithChannel();
        } else {//Simple show notification if version is below oreo
            showLegacyNotification();
        }

    }

    /**
     * Before Oreo, the service only posts notification 172 and never calls startForeground, so on
     * those versions it does not run in the foreground state.
     */
    private void showLegacyNotification() {
        try {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(this, ActivityHome_jzz.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notificationBuilder.setOngoing(false);
            notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);          // the status icon
            notificationBuilder.setContentTitle("Announcer running");   // the status text
            notificationBuilder.setAutoCancel(true);

            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.build();

            notification = notificationBuilder.build();

            // Posts a third build of the same builder; the notification field keeps the second
            // build.
            notificationManager.notify(172, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the "CHANNEL_ID" channel and promotes the service to the foreground with
     * notification 17. Any exception is only logged, and the service then keeps running without
     * foreground status.
     */
    private void startForegroundWithChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(this, ActivityHome_jzz.class);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // IMPORTANCE_NONE stops this channel's notifications from being shown or making
                // sound. Creating a channel whose id already exists keeps that channel's current
                // user settings.
                NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", "Notification", NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);          // the status icon
                notificationBuilder.setContentTitle("Announcer running");   // the status text
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.build();
                notification = notificationBuilder.build();
                // From R onward, the camera foreground type is declared, which matches the torch
                // use in FlashThread; before R, the two-argument startForeground is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(17, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
                } else {
                    startForeground(17, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (windowManager != null && overlayRoot != null) {
            windowManager.removeViewImmediate(overlayRoot);
            windowManager = null;
            overlayRoot = null;
            callView = null;
        }
        Log.d("ServiceTesting", "Destroyed");
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // The pending announcement is removed only inside the tts check, because
            // announceHandler and tts are created together in the "call" branch.
            if (announceHandler != null)
                announceHandler.removeCallbacks(announceRunnable);
        }
        running = false;
        try {
            if (camera != null)
                camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * volatile because FlashThread reads it on its own thread while onDestroy writes it on the
     * main thread.
     */
    volatile boolean running = true;
    /**
     * Auto-dismiss
     */

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (windowManager != null && overlayRoot != null) {
                windowManager.removeViewImmediate(overlayRoot);
                windowManager = null;
                overlayRoot = null;
                callView = null;
            }
            stopSelf();
        }
    };
    RelativeLayout userDataRel;
    /**
     * Acts only on a "flashAven" extra equal to "finish", and dismisses the overlay 200 ms later.
     * Any other intent or value is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String flashAven = intent.getStringExtra("flashAven");
                if (flashAven != null) {
                    if (flashAven.equals("finish"))
                        ForeGroundStarter.this.uiHandler.postDelayed(dismissRunnable, 200);
                }
            }
        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        prefs = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        String numberTxt, nameTxt;
        if (intent != null && intent.getStringExtra("callingName") != null) {
            numberTxt = intent.getStringExtra("callingNumber");
            nameTxt = intent.getStringExtra("callingName");
        }
        Log.d("sKTesting", "Inside Foreground onStartCommand");

        // Below Android P, none of the overlay, flash, speech or teardown code runs, and the
        // method only returns the default start mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (intent != null && intent.getBooleanExtra("start", false)) {
                //Inflating Overlay Calling Layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the root layout params from the XML are dropped;
                // callView only gets its size once it is added to overlayRoot.
                callView = (RelativeLayout) inflater.inflate(R.layout.jzzactivity_custcalling_screen, null);
                LayoutInflater inflater2 = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);

                // TYPE_APPLICATION_OVERLAY requires the draw-over-other-apps permission, and
                // without it addView further down throws and is caught. The flags keep the screen
                // on, turn it on, and show the window over the lock screen.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT
                );

                // Lock orientation
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                // The height is the reported display height, plus the navigation bar when there
                // are no hardware keys, plus 150 px. For example, 2000 px with a 120 px bar gives
                // 2000 + 120 + 150 = 2270 px.
                params.height = (needsSoftNavPadding() ? windowManager.getDefaultDisplay().getHeight() + getNavBarHeight() : windowManager.getDefaultDisplay().getHeight()) + 150;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.TOP;
                params.x = 0;
                params.y = 0;
                // FLAG_NOT_FOCUSABLE is not set, so this window gets key events, and the override
                // consumes Back so the overlay cannot be dismissed that way.
                overlayRoot = new RelativeLayout(this) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            Log.i("accessiError", " Back Press parent");
                            return true; // Do nothing when back is pressed
                        }
                        return super.dispatchKeyEvent(event);
                    }
                };

                Log.d("AppSettingsTesting", " Announcer isTrue : " + appSettings.get().isAnnouncerEnabled());
                Log.d("AppSettingsTesting", " Contacts isTrue : " + appSettings.get().isCallScreenThemeSet());
                Log.d("AppSettingsTesting", " Flash isTrue : " + appSettings.get().isFlashEnabled());
                callerImageViewModel = new ContactsHolder(ForeGroundStarter.this);
                telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                mainCallLayout = (RelativeLayout) callView.findViewById(R.id.mainCallLayout);
                userImage = (ImageView) callView.findViewById(R.id.userImage);
                // Needs mainCallLayout, which is set just above, and flashHandler, which is
                // created next, before the Timer's first tick.
                if (appSettings.get().isFlashEnabled()) {
                    // Start Flash Blink
                    flashHandler = new Handler();
                    startFlashBlink();
                    flashHandler.postDelayed(stopFlashRunnable, flashAlertTime);
                }
                /**
                 *                 Handling BroadCast Receiver
                 */

                uiHandler = new Handler();
                callingNumberText = (TextView) callView.findViewById(R.id.callingNumber);
                callingNameText = (TextView) callView.findViewById(R.id.callingName);
                // Moves these views to the end of their parents' child order, so they draw over
                // the theme image views.
                callingNameText.bringToFront();
                callingNumberText.bringToFront();
                userDataRel = (RelativeLayout) callView.findViewById(R.id.userDataRel);
                userDataRel.bringToFront();

                dancingImage = (SimpleDraweeView) callView.findViewById(R.id.dancingImage);
                gifImageView = (ImageView) callView.findViewById(R.id.gifImageIV);
                // A null number extra leaves this text empty.
                callingNumberText.setText(intent.getStringExtra("callingNumber"));
                // 0 announces every caller. 1 announces only numbers found in ContactsDatabase. 2
                // announces only numbers that are not system contacts, and only when READ_CONTACTS
                // is granted. Any other value leaves shouldAnnounce unchanged.
                switch (prefs.getInt("AnnouncerList", 0)) {
                    case 0:
                        shouldAnnounce = true;
                        break;
                    case 1:
                        /**
                         * Check if this number in contacts
                         */
                        Log.d("contactExists", "contactExists: 1");
                        ContactsDatabase contactsDatabase = new ContactsDatabase(ForeGroundStarter.this);
                        // A null number only logs, so shouldAnnounce keeps its previous value,
                        // which is false for a new instance.
                        if (intent.getStringExtra("callingNumber") == null) {
                            Log.d("contactExists", "contactExists: " + shouldAnnounce);
                        } else if (contactsDatabase.hasNumber(intent.getStringExtra("callingNumber")) || contactsDatabase.hasNumber(PhoneNumberUtils.formatNumber(intent.getStringExtra("callingNumber"))) || (intent.getStringExtra("callingNumber").length() > 4 && contactsDatabase.hasNumberSuffix(intent.getStringExtra("callingNumber").substring(4)))) {
                            shouldAnnounce = true;
                        } else {
                            shouldAnnounce = false;
                        }
                        break;
                    case 2:
                        Log.i("contactExists", "contactExists: 2");
                        // PhoneLookup queries need READ_CONTACTS, so without that permission
                        // announcing is simply turned off for this mode.
                        if (hasContactsPermission(ForeGroundStarter.this)) {
                            shouldAnnounce = !isContact(ForeGroundStarter.this, intent.getStringExtra("callingNumber"));
                        } else shouldAnnounce = false;
                        break;
                }
                try {
                    // The torch blinks only when both isFlashEnabled and flashAlertCaller are set.
                    // The screen flash above reads the same two flags through AppSettings.
                    if (prefs.getBoolean("isFlashEnabled", false)) {
                        if (prefs.getBoolean("flashAlertCaller", false)) {
                            // A new thread is started on every start call, and it runs on its own
                            // after that; it is not tied to the overlay or to the screen flash
                            // Timer.
                            new FlashThread().start();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // TextToSpeech starts up asynchronously, and the first announcement is scheduled
                // only from onInit, after a supported language has been set.
                if (prefs.getBoolean("call", false)) {
                    announceHandler = new Handler();
                    tts = new TextToSpeech(ForeGroundStarter.this, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                try {
                                    // Pitch and speech rate both default to 1, which is the
                                    // engine's normal value.
                                    tts.setPitch(prefs.getFloat("pitch", 1));
                                    tts.setSpeechRate(prefs.getFloat("speed", 1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    int result;
                                    if (prefs.getString("speakingLocale", "us") != null) {
                                        String selectedLanguage = prefs.getString("speakingLocale", "us");
                                        if (selectedLanguage != null) {
                                            Locale locale = toLocale(selectedLanguage);
                                            // The code stored in speakingLocale is turned into a
                                            // Locale by toLocale, and an unknown code falls back
                                            // to US English.
                                            result = tts.setLanguage(locale);
                                        } else {
                                            result = tts.setLanguage(Locale.US);
                                        }
                                    } else {
                                        result = tts.setLanguage(Locale.US);
                                    }
                                    // When the language is missing or not supported, nothing is
                                    // scheduled, so this call is never announced.
                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.d("TTS", "This Language is not supported");
                                    } else {
                                        scheduleNextAnnounce(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("TestingTTSService", "Error : " + e.getMessage());
                                }
                            } else {
                                Log.d("TTS", "Initilization Failed!");
                            }
                        }
                    });
                    // onDone fires only for utterances that were given an id, and speak supplies
                    // one. The callback does not arrive on the main thread, so the repeat is
                    // posted through announceHandler.
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            Log.d("TextToSpeechTesting", "On Start");
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // AnnounceRepeat defaults to true, which creates a loop: speak,
                            // finish, wait 600 or 6500 ms, and speak again. The loop ends only
                            // when announceHandler's callbacks are removed in onDestroy or on the
                            // stop path.
                            if (prefs.getBoolean("AnnounceRepeat", true))
                                scheduleNextAnnounce(true);
                        }

                        @Override
                        public void onError(String utteranceId) {
                            Log.d("TextToSpeechTesting", "On Error");

                        }
                    });
                }

                try {
                    // The photo replaces the layout's default image; any lookup failure is logged
                    // and the layout image stays.
                    if (loadCallerPhoto(ForeGroundStarter.this, intent.getStringExtra("callingNumber")) != null) {
                        userImage.setImageBitmap(loadCallerPhoto(ForeGroundStarter.this, intent.getStringExtra("callingNumber")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("TestingName", "test : " + intent.getStringExtra("callingName"));
                // An empty or missing name shows "Unknown Number", and announceRunnable then
                // speaks that same text.
                if (intent.getStringExtra("callingName") != null && intent.getStringExtra("callingName").length() > 0) {
                    callingNameText.setText(intent.getStringExtra("callingName"));
                } else {
                    callingNameText.setText("Unknown Number");
                }


                // Checks the ringer mode on every run, so a mode change between repeats takes
                // effect on the next announcement. In normal mode it always speaks; in silent or
                // vibrate mode it speaks only when the matching preference is on.
                announceRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("contactExists", "contactExists: " + shouldAnnounce);
                        if (shouldAnnounce) {
                            switch (audioManager.getRingerMode()) {
                                case AudioManager.RINGER_MODE_SILENT:
                                    Log.d("TestingTTSService", "Silent");
                                    if (!prefs.getBoolean("AnnouncewhileSilentMode", false))
                                        return;
                                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                    // In silent mode, the music stream is set to one step below
                                    // its maximum before speaking; with a maximum of 15 that is
                                    // 14.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
                                    // QUEUE_FLUSH drops anything still queued. With an empty
                                    // prefixText, the spoken text is "Unknown Number is calling
                                    // you" when no name was given.
                                    tts.speak(prefs.getString("prefixText", "") + callingNameText.getText().toString() + " is calling you", TextToSpeech.QUEUE_FLUSH, null, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
                                    break;
                                case AudioManager.RINGER_MODE_VIBRATE:
                                    Log.d("TestingTTSService", "Vibrate");
                                    if (!prefs.getBoolean("AnnouncewhileVibrateMode", false))
                                        return;
                                    tts.speak(prefs.getString("prefixText", "") + callingNameText.getText().toString() + " is calling you", TextToSpeech.QUEUE_FLUSH, null, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
                                    break;
                                case AudioManager.RINGER_MODE_NORMAL:
                                    Log.d("TestingTTSService", "Normal");
                                    tts.speak(prefs.getString("prefixText", "") + (callingNameText.getText().toString() + " is calling you"), TextToSpeech.QUEUE_FLUSH, null, "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
                                    break;
                            }
                        }
                    }
                };


                //Setting the image accordingly
                callerImageViewModel.getContacts().observe(ForeGroundStarter.this, new Observer<List<JzzContactsRoomModel>>() {
                    @Override
                    public void onChanged(List<JzzContactsRoomModel> contactsRoomModels) {
                        if (contactsRoomModels != null) {
                            try {
                                if (contactsRoomModels.size() > 0) {
                                    for (int count = 0; count < contactsRoomModels.size(); count++) {
                                        // Spaces are removed from both numbers before an exact
                                        // compare, so "98765 43210" matches "9876543210". The loop
                                        // does not stop at a match, so the last matching entry
                                        // decides the image. A null number extra throws here, and
                                        // the outer catch logs it.
                                        if (intent.getStringExtra("callingNumber").replace(" ", "").equals(contactsRoomModels.get(count).getContactNumber().replace(" ", ""))) {
                                            //user contact
                                            if (!contactsRoomModels.get(count).getGifName().endsWith(".gif") && !contactsRoomModels.get(count).getGifName().endsWith(".GIF")) {
                                                dancingImage.setVisibility(View.GONE);
                                                gifImageView.setVisibility(View.VISIBLE);
                                                imageFile = new File(contactsRoomModels.get(count).getGifPath(), contactsRoomModels.get(count).getGifName());
                                                Glide.with(ForeGroundStarter.this)
                                                        .load(Uri.fromFile(imageFile))
                                                        .into(gifImageView);
                                            } else {
                                                dancingImage.setVisibility(View.VISIBLE);
                                                gifImageView.setVisibility(View.GONE);
                                                if (contactsRoomModels.get(count).getGifPath().contains("android.resource://")) {
                                                    imageController =
                                                            Fresco.newDraweeControllerBuilder()
                                                                    .setUri(Uri.parse(contactsRoomModels.get(count).getGifPath() + contactsRoomModels.get(count).getGifName().replace(".gif", "")))
                                                                    .setAutoPlayAnimations(true)
                                                                    .build();
                                                    dancingImage.setController(imageController);
                                                } else {
                                                    imageFile = new File(contactsRoomModels.get(count).getGifPath(), contactsRoomModels.get(count).getGifName());
                                                    imageController =
                                                            Fresco.newDraweeControllerBuilder()
                                                                    .setUri(Uri.fromFile(imageFile))
                                                                    .setAutoPlayAnimations(true)
                                                                    .build();
                                                    dancingImage.setController(imageController);
                                                }
                                            }
                                            imageShown = true;
                                        }
                                    }
                                }
                                // Falls back to the app-wide theme only when no contact matched. A
                                // set theme uses its resource URI, GIF file or still file;
                                // otherwise the built-in gifnumber1 drawable is used.
                                if (!imageShown) {
                                    //user preference
                                    if (appSettings.get().isCallScreenThemeSet()) {
                                        Log.d("pathTest", "showing path : " + appSettings.get().getGifPath());
                                        Log.d("pathTest", "showing name : " + appSettings.get().getGifName());
                                        if (appSettings.get().getGifPath().contains("android.resource://")) {
                                            //for in-built gif
                                            Log.d("checkTest", "check 0");
                                            imageController =
                                                    Fresco.newDraweeControllerBuilder()
                                                            .setUri(Uri.parse(appSettings.get().getGifPath() + appSettings.get().getGifName()))
                                                            .setAutoPlayAnimations(true)
                                                            .build();
                                            dancingImage.setController(imageController);
                                        } else {
                                            Log.d("checkTest", "check 1");
                                            imageFile =
                                                    new File(appSettings.get().getGifPath(), appSettings.get().getGifName());
                                            if (appSettings.get().getGifName().endsWith(".gif") || appSettings.get().getGifName().endsWith(".GIF")) {

                                                //for gif from a file
                                                Log.d("checkTest", "check 2");
                                                dancingImage.setVisibility(View.VISIBLE);
                                                gifImageView.setVisibility(View.GONE);
                                                imageController =
                                                        Fresco.newDraweeControllerBuilder()
                                                                .setUri(Uri.fromFile(imageFile))
                                                                .setAutoPlayAnimations(true)
                                                                .build();
                                                dancingImage.setController(imageController);
                                            } else {
                                                Log.d("checkTest", "check 3");
                                                // Builds the same path as imageFile, joined by hand
                                                // with a slash.
                                                File stillImageFile = new File(appSettings.get().getGifPath() + "/" + appSettings.get().getGifName());
                                                Log.d("pathTest", "full path : " + stillImageFile.getAbsolutePath());
                                                //for a non-gif image from a file
                                                Glide.with(ForeGroundStarter.this)
                                                        .load(Uri.fromFile(stillImageFile))
                                                        .into(gifImageView);
                                                dancingImage.setVisibility(View.GONE);
                                                gifImageView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        dancingImage.setVisibility(View.VISIBLE);
                                        gifImageView.setVisibility(View.GONE);
                                        //default gif
                                        imageController =
                                                Fresco.newDraweeControllerBuilder()
                                                        .setUri(Uri.parse("android.resource://" + getPackageName() + "/drawable/gifnumber1"))
                                                        .setAutoPlayAnimations(true)
                                                        .build();
                                        dancingImage.setController(imageController);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("pathTest", "error : " + e.getMessage(), e);
                            }
                        }

                    }
                });


                callButtons1 = (LinearLayout) callView.findViewById(R.id.callButtons1);
                callButtons2 = (LinearLayout) callView.findViewById(R.id.callButtons2);

                slideAnimView = (LottieAnimationView) callView.findViewById(R.id.animationView);
                startCallAnim = (LottieAnimationView) callView.findViewById(R.id.anim_call_start);
                endCallAnim = (LottieAnimationView) callView.findViewById(R.id.anim_call_end);
                String manufacturer = Build.MANUFACTURER;
                // Xiaomi and Vivo devices get the swipe control in callButtons2; every other
                // manufacturer gets the tap buttons in callButtons1.
                if ("xiaomi".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer)) {
                    //Adding the slide button for Xiaomi and Vivo Devices.
                    callButtons1.setVisibility(View.GONE);
                    callButtons2.setVisibility(View.VISIBLE);
                } else {
                    callButtons1.setVisibility(View.VISIBLE);
                    callButtons2.setVisibility(View.GONE);
                }
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                try {
                    // Looks up the non-public getITelephony method on the TelephonyManager class
                    // and calls it. Any failure is logged, and telephony keeps its previous value.
                    Class c = telephonyManager != null ? Class.forName(telephonyManager.getClass().getName()) : null;
                    Method m = c != null ? c.getDeclaredMethod("getITelephony") : null;
                    if (m != null) {
                        m.setAccessible(true);
                    }
                    if (m != null) {
                        telephony = (ITelephony) m.invoke(telephonyManager);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                /**
                 * Answering the call object
                 */
                if ("xiaomi".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(manufacturer)) {
                    /**
                     * Setting the click listners
                     */
                    slideAnimView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Capture the starting touch position
                                    touchStartY = event.getY();
                                    break;

                                case MotionEvent.ACTION_UP:
                                    // Capture the ending touch position
                                    touchEndY = event.getY();

                                    // Determine the direction of the swipe
                                    if (Math.abs(touchEndY - touchStartY) > 120) {
                                        if (touchEndY > touchStartY) {
                                            // Swipe Down
                                            slideDownToEnd();
                                        } else {
                                            // Swipe Up
                                            slideUpToAnswer();

                                        }
                                    }
                                    break;
                            }

                            // Return true to indicate that the event has been handled
                            return true;
                        }
                    });
                } else {
                    startCallAnim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Below Oreo the tap does nothing. From Oreo on, the overlay is always
                            // removed and the service stops, and the call is answered only when
                            // permission is granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (ContextCompat.checkSelfPermission(ForeGroundStarter.this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                                    //Answering the call
                                    telecomManager.acceptRingingCall();

                                    if (windowManager != null && overlayRoot != null) {
                                        windowManager.removeViewImmediate(overlayRoot);
                                        windowManager = null;
                                        overlayRoot = null;
                                        callView = null;
                                    }
                                } else if (windowManager != null && overlayRoot != null) {
                                    windowManager.removeViewImmediate(overlayRoot);
                                    windowManager = null;
                                    overlayRoot = null;
                                    callView = null;
                                }
                                ForeGroundStarter.this.stopSelf();
                            }
                        }
                    });
                }

                /**
                 * Ending the call object
                 */
                endCallAnim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap acts only on P and later and only with the permission; otherwise
                        // the overlay stays in place and the call continues.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(ForeGroundStarter.this, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                                //Ending the call
                                telecomManager.endCall();
                                if (windowManager != null && overlayRoot != null) {
                                    windowManager.removeViewImmediate(overlayRoot);
                                    windowManager = null;
                                    overlayRoot = null;
                                    callView = null;
                                }
                                ForeGroundStarter.this.stopSelf();
                            }

                        }
                    }
                });
            /*   * Overlay Calling Screen Background   */
                Log.d("sKTesting", "After startforeground executed");
                try {
                    // The root is added to the window before callView becomes its child. If
                    // addView throws, for example without overlay permission, the error is logged
                    // and the service keeps running with no overlay visible.
                    windowManager.addView(overlayRoot, params);
                    overlayRoot.addView(callView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Removing the pending announcement before shutting down the engine stops a
                // delayed announceRunnable from speaking again after the stop.
                if (tts != null) {
                    if (announceHandler != null)
                        announceHandler.removeCallbacks(announceRunnable);
                    tts.stop();
                    tts.shutdown();
                }
                // After 850 ms, any overlay still attached is removed and the service stops.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (windowManager != null && overlayRoot != null) {
                            windowManager.removeViewImmediate(overlayRoot);
                            windowManager = null;
                            overlayRoot = null;
                            callView = null;
                        }
                        ForeGroundStarter.this.stopSelf();
                    }
                }, 850);
            }
        }
        // Service's default result is START_STICKY, so a restart after the process is killed
        // brings a null intent. That null intent takes the stop path above, and the service stops
        // itself 850 ms later.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true as soon as PhoneLookup yields at least one row for the number. A null cursor,
     * an empty result, or any exception, including one caused by a bad number, gives false.
     */
    static boolean isContact(Context ctx, String inPhoneNumber) {
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(inPhoneNumber));
            String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = ctx.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
            try {
                if (null != cur) {
                    if (cur.moveToFirst()) {
                        Log.i("contactExists", "contactExists: true");
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the cursor is released on the early true return as well.
                if (null != cur)
                    cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("contactExists", "contactExists: false");
        return false;
    }

    /**
     * Case 2 of AnnouncerList calls this before isContact, because the PhoneLookup query needs
     * READ_CONTACTS.
     */
    static boolean hasContactsPermission(Context context) {
        // Check if READ_CONTACTS permission is granted
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps a stored language code to a Locale. "ja", "zh", "it", "fr" and "de" get
     * country-specific locales; "hi", "ru", "pt" and "tr" get language-only ones. Any other code,
     * such as "es", gives US English. A null code would throw from the string switch, which is why
     * the caller checks for null first.
     */
    static Locale toLocale(String code) {
        switch (code) {
            case "ja":
                return Locale.JAPAN;
            case "zh":
                return Locale.CHINA;
            case "hi":
                return new Locale("hi");
            case "it":
                return Locale.ITALY;
            case "fr":
                return Locale.FRANCE;
            case "de":
                return Locale.GERMANY;
            case "ru":
                return new Locale("ru");
            case "pt":
                return new Locale("pt");
            case "tr":
                return new Locale("tr");
            case "us":
            default:
                return Locale.US;
        }
    }

    /**
     * The delay is 6500 ms when AnnounceDelay is on and 600 ms otherwise. announceHandler must
     * already exist, which holds because it is created just before the TextToSpeech instance whose
     * callbacks call this method.
     */
    private void scheduleNextAnnounce(boolean after) {
        announceDelay = prefs.getBoolean("AnnounceDelay", false) ? 6500 : 600;
        announceHandler.postDelayed(announceRunnable, announceDelay);
    }
}
