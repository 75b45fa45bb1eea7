// A stand-in for AdMob's com.google.android.gms.ads.initialization.InitializationStatus (no
// registry serves the AdMob SDK), so the app's code runs here.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

    /** Mediation adapter class names to their status. */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
