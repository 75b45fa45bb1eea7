// A stand-in for AdMob's com.google.android.gms.ads.nativead.NativeAdOptions (no registry serves
// the AdMob SDK), so the app's code runs here. The app sets no option.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
