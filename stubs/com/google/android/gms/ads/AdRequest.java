// A stand-in for AdMob's com.google.android.gms.ads.AdRequest (no registry serves the AdMob SDK),
// so the app's code runs here. A request carries nothing: every load it is given answers "no ad".
package com.google.android.gms.ads;

public class AdRequest {

    /** AdMob's code for a request that found no ad ("No fill"). */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
