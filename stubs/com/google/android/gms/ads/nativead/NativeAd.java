// A stand-in for AdMob's com.google.android.gms.ads.nativead.NativeAd (no registry serves the
// AdMob SDK), so the app's code runs here. The stand-in AdLoader never loads one.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
