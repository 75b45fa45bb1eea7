// A stand-in for AdMob's com.google.android.gms.ads.MobileAds (no registry serves the AdMob SDK),
// so the app's code runs here. initialize reports that it is done, with no mediation adapters
// (an empty map), posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final Map<String, AdapterStatus> noAdapters = Collections.emptyMap();
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(() -> noAdapters));
    }
}
