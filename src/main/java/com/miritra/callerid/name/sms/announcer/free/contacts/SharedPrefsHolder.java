/*
 * Opens the private "JzzSharedPreferences" file and publishes it in the static prefs field, which
 * stays null until the first holder is constructed.
 */
package com.miritra.callerid.name.sms.announcer.free.contacts;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHolder {
    private Context context;
    public static SharedPreferences prefs;
    public static int mode = Context.MODE_PRIVATE;

    public SharedPrefsHolder(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(
                "JzzSharedPreferences", mode);
        prefs.edit();
    }
}
