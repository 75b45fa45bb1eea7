// A stand-in for AdMob's com.google.android.gms.ads.FullScreenContentCallback (no registry serves
// the AdMob SDK), so the app's code runs here. As in AdMob, every callback is optional.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
