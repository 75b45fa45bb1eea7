/*
 * Reacts to the full-screen events of an interstitial ad shown over the given activity. Every
 * event empties the shared ad slot in InterstitialAdHelper, so an ad that was shown or failed is
 * never shown a second time. Only dismissal moves on to the home screen.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdFullScreenCallback extends FullScreenContentCallback {
    final Activity activity;

    AdFullScreenCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShowedFullScreenContent() {

        InterstitialAdHelper.helper.setAd(null);
        Log.d("InterAdTesting", "The ad was shown.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("InterAdTesting", "The ad failed to show.");
        InterstitialAdHelper.helper.setAd(null);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        InterstitialAdHelper.helper.setAd(null);
        Log.d("passwordTesting", "ondismiss");
        // Dismissal opens ActivityHome_jzz and finishes the activity that showed the ad, the same
        // end that showAd reaches when no ad is loaded.
        activity.startActivity(new Intent(activity, ActivityHome_jzz.class));
        activity.finish();
        Log.d("InterAdTesting", "The ad was dismissed.");
    }
}
