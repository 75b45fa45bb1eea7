/*
 * Builds an alert, without showing it, that asks the user to enable a named permission in system
 * settings. The positive button opens this app's details page in Settings and then dismisses the
 * dialog. The negative button only dismisses it. The caller must call show() on the returned
 * dialog.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

class PermissionDialogs {

    public static AlertDialog createPermissionDialog(Context context, String perm_name){
        // The context is copied into a final local so that the anonymous listener can capture it.
        final Context context_final = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Open Settings");
        builder.setMessage("You need to enable " + perm_name + " permission from settings for app to work properly.");

        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with this app's package name selects which app's
                    // details page Settings opens.
                    Uri uri = Uri.fromParts("package", context_final.getPackageName(), null);
                    intent.setData(uri);
                    context_final.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
