/*
 * Receives the result of an interstitial load started by InterstitialAdController.loadAd and
 * stores it in the shared ad slot, where showAd looks for it.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdLoadListener extends InterstitialAdLoadCallback {

    AdLoadListener() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        InterstitialAdHelper.helper.setAd(interstitialAd);
        Log.d("InterAdTesting", "onAdLoaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("InterAdTesting", loadAdError.getMessage());
        // A failed load leaves the slot empty, so the next showAd goes straight to the home
        // screen.
        InterstitialAdHelper.helper.setAd(null);
    }
}
