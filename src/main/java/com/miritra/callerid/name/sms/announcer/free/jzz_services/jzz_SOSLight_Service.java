/*
 * Runs a flashing-torch loop as a service. onCreate posts notification 172 (as a foreground
 * notification from API 26, a plain one below), registers a local stop receiver and starts
 * SosFlashThread. That thread opens the camera and a partial wake lock through turnOnFlashlight,
 * then flips the flash mode every 300 ms through toggleFlash until its count runs out or running
 * goes false. The static torchOff flag picks each next mode. releaseCamera is called both from
 * onDestroy and at the thread's end; its null and isHeld checks make the second call do nothing.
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

public class jzz_SOSLight_Service extends Service {
    /**
     * True selects FLASH_MODE_TORCH and false FLASH_MODE_OFF for the next step; being static, the
     * value one run leaves is where the next run starts.
     */
    private static boolean torchOff = true;
    NotificationManager notificationManager;
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Written by onDestroy on the main thread and read by SosFlashThread on each step; volatile
     * lets the thread see the change without a lock.
     */
    volatile boolean running = true;
    private Camera cam;
    private Camera.Parameters params;
    /**
     * A "sosLightEvents" broadcast stops the service when "turnOff" is true or absent;
     * stopForeground(true) also removes the notification unless "isForeground" is explicitly
     * false.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getBooleanExtra("turnOff", true)) {
                if (intent.getBooleanExtra("isForeground", true))
                    stopForeground(true);
                stopSelf();
            }
        }
    };
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showForegroundNotification();
            } else {
                showLegacyNotification();
            }
            // Registered before the thread starts, so a stop event can arrive while the flash is
            // running; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("sosLightEvents"));
            new SosFlashThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLegacyNotification() {
        try {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                Intent newintent = new Intent(this, ActivityHome_jzz.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this,0, newintent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setOngoing(false);
                notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
                notificationBuilder.setContentTitle("Announcer running");
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.build();

                notification = notificationBuilder.build();
                // Below API 26 the service is not put in the foreground; this notification only
                // shares id 172 with the foreground path.
                notificationManager.notify(172, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showForegroundNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID");
                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    Intent newintent = new Intent(this, ActivityHome_jzz.class);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this,0, newintent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);

                    NotificationChannel chan = new NotificationChannel("CHANNEL_ID",
                            "Notification", NotificationManager.IMPORTANCE_NONE);
                    chan.setShowBadge(false);
                    notificationManager.createNotificationChannel(chan);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setSmallIcon(R.drawable.launcer_jzz);
                    notificationBuilder.setContentTitle("Announcer running");
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setOnlyAlertOnce(true);
                    notificationBuilder.build();

                    notification = notificationBuilder.build();
                // From API 30 the camera service type is passed to startForeground; earlier
                // releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(172, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
                } else {
                    startForeground(172, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOnFlashlight() {
        try {
            // Keeps the CPU running so the sleep-and-toggle loop goes on with the screen off; it
            // has no timeout and is released only in releaseCamera.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight");
                wakeLock.acquire();
            }

            if (cam == null) {
                cam = Camera.open();
                try {
                    // The preview gets an off-screen texture as its target, so startPreview can
                    // run without a view.
                    cam.setPreviewTexture(new SurfaceTexture(0));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cam.startPreview();
            }

            if (cam != null) {
                params = cam.getParameters();
                // Sets the mode without flipping torchOff. With torchOff true, this sets TORCH,
                // the first toggleFlash sets TORCH again and flips to false, and the second sets
                // OFF.
                params.setFlashMode(torchOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with toggleFlash, so the camera is never released in the middle of a parameter
     * change; cam is set to null so later calls skip it.
     */
    private synchronized void releaseCamera() {
        try {
            if (cam != null) {
                cam.stopPreview();
                cam.release();
                cam = null;
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void toggleFlash() {
        try {
            if (cam != null) {
                params = cam.getParameters();
                params.setFlashMode(torchOff ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(params);
                // The flip comes only after setParameters returns; if that throws, torchOff keeps
                // its value.
                torchOff = !torchOff;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
            // Cleared before the release so the thread stops toggling; releaseCamera waits for any
            // toggle still holding the lock.
            running = false;
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent.getAction() != null && intent.getAction().equals("Turn Off")) {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    private class SosFlashThread extends Thread {
        /**
         * 9000 cycles of two toggles give 18000 steps; 17999 sleeps of 300 ms come to 5,399,700
         * ms, about 90 minutes.
         */
        int delayMillis = 300;
        int cycles = 9000;

        public SosFlashThread() {
        }

        @Override
        public void run() {
            try {
                turnOnFlashlight();
                // Once running is false, the remaining iterations neither toggle nor sleep, so the
                // loop ends almost at once and the thread reaches releaseCamera.
                for (int i = cycles * 2; i > 0; i--) {
                    if (running) {
                        toggleFlash();

                        if (i != 1)
                            Thread.sleep(delayMillis);
                    }
                }
                releaseCamera();
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
