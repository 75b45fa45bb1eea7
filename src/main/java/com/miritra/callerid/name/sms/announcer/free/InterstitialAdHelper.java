/*
 * Holds at most one loaded interstitial ad in a static slot and exposes a single controller,
 * helper, to load, read and show it. loadAd starts an asynchronous load, and its listener fills
 * the slot. showAd either shows the ad and hands control to AdFullScreenCallback or, when there is
 * no ad, opens the home screen at once.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdHelper {

    private static InterstitialAd interstitialAd;

    public static final InterstitialAdController helper
            = new InterstitialAdController();

    public static final InterstitialAd getInterstitialAd() { return interstitialAd; }
    public static final void setInterstitialAd(InterstitialAd ia) { interstitialAd = ia; }

    public static final class InterstitialAdController {

        private InterstitialAdController() {

        }

        public final InterstitialAd getInterstitialAd() {
            return InterstitialAdHelper.getInterstitialAd();
        }

        public final void setAd(InterstitialAd ia) {
            InterstitialAdHelper.setInterstitialAd(ia);
        }

        public final void showAd(Activity context) {
            // Both branches end at ActivityHome_jzz: directly here, or after the ad is dismissed.
            if (getInterstitialAd() != null) {
                InterstitialAd adInstance = getInterstitialAd();
                if (adInstance != null) {
                    adInstance.show(context);
                }
                adInstance = getInterstitialAd();
                if (adInstance != null) {
                    adInstance.setFullScreenContentCallback(new AdFullScreenCallback(context));
                }
            } else {
                context.startActivity(new Intent(context, ActivityHome_jzz.class));
                context.finish();
            }

        }

        public final void loadAd(Activity context) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from a string resource; the call returns before the ad arrives.
            InterstitialAd.load(context,context.getResources()
                            .getString(R.string.adintertitial),
                            adRequest, new AdLoadListener());

        }

    }
}
