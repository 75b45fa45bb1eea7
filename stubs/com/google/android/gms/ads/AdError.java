// A stand-in for AdMob's com.google.android.gms.ads.AdError (no registry serves the AdMob SDK),
// so the app's code runs here. It keeps only the message, the one thing the app reads.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
