/*
 * Keeps the camera flash lit as a torch inside a service that shows a notification with id 171.
 * onCreate posts that notification, as a foreground notification from O and a plain one before O.
 * It then registers torchReceiver for local "torchLightEvents" broadcasts. onStartCommand lights
 * the torch for the action "Turn On" and stops the service for "Turn Off". torchReceiver stops the
 * service when its turnOff extra is true or absent. onDestroy releases the wake lock if it is
 * held, unregisters the receiver and frees the camera through turnOffTorch.
 */
package com.miritra.callerid.name.sms.announcer.free.jzz_services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miritra.callerid.name.sms.announcer.free.ActivityHome_jzz;
import com.miritra.callerid.name.sms.announcer.free.R;

import java.io.IOException;

public class jzz_MyTorchLightServiceControler extends Service {
    private static boolean torchOn = false;
    /**
     * Static, so a single wake lock is shared by every instance. It is created on the first
     * turnOnTorch call.
     */
    private static PowerManager.WakeLock wakeLock;
    private Camera.Parameters cameraParameters;
    private Camera camera;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;

    /**
     * Both extras default to true, so an intent for this action with no extras removes the
     * foreground notification and stops the service.
     */
    private final BroadcastReceiver torchReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getBooleanExtra("turnOff", true)) {
                if (intent.getBooleanExtra("isForeground", true)) {
                    stopForeground(true);
                }
                stopSelf();
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            showChannelNotification();
        }else {
            showNotification();
        }


        // Registered only with LocalBroadcastManager, so only broadcasts sent through it inside
        // this app reach torchReceiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(torchReceiver, new IntentFilter("torchLightEvents"));


    }

    @Override
    public void onDestroy() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(torchReceiver);
            turnOffTorch();


        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_STICKY lets the system recreate the service with a null intent. That case
            // throws here and is caught, and actions other than the two listed are ignored.
            if (intent.getAction() != null && intent.getAction().equals("Turn On")) {

                turnOnTorch();


            } else if (intent.getAction() != null && intent.getAction().equals("Turn Off")) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;

    }

    /**
     * Before O: posts an auto-cancel, non-ongoing notification with id 171 without calling
     * startForeground. The build result is kept in the notification field.
     */
    private void showNotification() {
        try {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, ActivityHome_jzz.class),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setOngoing(false);
            notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
            notificationBuilder.setContentTitle("Announcer running");
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setOnlyAlertOnce(true);

            notificationBuilder.build();


            notification = notificationBuilder.build();


            notificationManager.notify(171,
                    notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the channel CHANNEL_ID and promotes the service to the foreground with id 171. From
     * R the foreground call also declares the camera service type.
     */
    private void showChannelNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "CHANNEL_ID";
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, ActivityHome_jzz.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


                // A channel with IMPORTANCE_NONE does not show its notifications to the user.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);

                notificationBuilder.setOngoing(false);
                notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
                notificationBuilder.setContentTitle("Announcer running");
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(resultPendingIntent);
                notificationBuilder.setOnlyAlertOnce(true);


                notificationBuilder.build();


                notification = notificationBuilder.build();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(171  ,
                            notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);

                } else {
                    startForeground(171, notification);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Opens the default camera with Camera.open and attaches an unused SurfaceTexture so the
     * preview can start without a view. It then sets the flash mode, which is "torch" while
     * torchOn is false. Any failure, such as the camera already being in use, stops the service.
     */
    private void turnOnTorch() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight:123");

            }

            this.camera = Camera.open();

            try {
                // An IOException from the texture is ignored, and the preview is still started.
                this.camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
            }

            this.camera.startPreview();
            if (this.camera != null) {
                this.cameraParameters = this.camera.getParameters();
                this.cameraParameters.setFlashMode(torchOn ? "off" : "torch");
                this.camera.setParameters(this.cameraParameters);
            }
        } catch (Exception e) {
            stopSelf();
        }

    }

    /**
     * Stops the preview and releases the camera so other apps can open it. Setting camera to null
     * makes a repeated call skip the camera.
     */
    private void turnOffTorch() {
        try {

            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
