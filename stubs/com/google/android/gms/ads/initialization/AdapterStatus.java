// A stand-in for AdMob's com.google.android.gms.ads.initialization.AdapterStatus (no registry
// serves the AdMob SDK), so the app's code runs here.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    String getDescription();

    /** Milliseconds the adapter took to initialize. */
    int getLatency();
}
