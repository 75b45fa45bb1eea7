// A stand-in for AdMob's com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (no
// registry serves the AdMob SDK), so the app's code runs here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
