/*
 * Supplies two app-level values from a Context: whether a network is usable and the private
 * "PrefName" preferences.
 */
package com.miritra.callerid.name.sms.announcer.free.di.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppProvidesModule {

  public boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Without a connectivity service or an active network the result is false; connecting counts
    // as available.
    NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
    return activeNetwork != null
            && activeNetwork.isConnectedOrConnecting();
  }

    public SharedPreferences getPreferences(Context context){
      return context.getSharedPreferences("PrefName", Context.MODE_PRIVATE);

    }



}
