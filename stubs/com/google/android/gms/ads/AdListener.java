// A stand-in for AdMob's com.google.android.gms.ads.AdListener (no registry serves the AdMob SDK),
// so the app's code runs here. As in AdMob, every callback is optional.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
