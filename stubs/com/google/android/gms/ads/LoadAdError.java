// A stand-in for AdMob's com.google.android.gms.ads.LoadAdError (no registry serves the AdMob SDK),
// so the app's code runs here. The stand-in loads hand the "No fill" error (code 3) to their
// failure callbacks.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
