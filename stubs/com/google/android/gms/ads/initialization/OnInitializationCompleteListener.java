// A stand-in for AdMob's com.google.android.gms.ads.initialization.OnInitializationCompleteListener
// (no registry serves the AdMob SDK), so the app's code runs here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
