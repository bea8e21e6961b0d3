/*
 * Holds the ad context and one interstitial in static fields shared by every caller. The
 * constructor must run before interstitialAds, which creates the ad and starts loading it;
 * interstitialShow then shows it on every count-th eligible call.
 */
package com.bravoria.internet.speedmeter.vpn.free.Utils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravoria.internet.speedmeter.vpn.free.MyApplication;

import adnetwork.AdView;
import adnetwork.InterstitialAd;

/**
 * Banner and interstitial ads. Nothing is shown once the user has bought ad removal.
 */
public class AdManager {
    public static Context context;
    static InterstitialAd interstitialAd;
    static int interstitialCalls = 0;

    public AdManager(Context context) {
        AdManager.context = context;
    }

    public static void interstitialAds() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial on every count-th call.
     */
    public static void interstitialShow(int count) {
        // Returning before the increment means calls made after a purchase, or before the ad
        // exists, are not counted.
        if (MyApplication.isRemoveAdsPurchased() || interstitialAd == null) {
            return;
        }
        interstitialCalls++;
        // With count 3, calls one and two only count; the third shows the ad if it has loaded, and
        // otherwise each later call tries again until it has. Reloading right after show readies
        // the next one.
        if (interstitialCalls >= count && interstitialAd.isLoaded()) {
            interstitialCalls = 0;
            interstitialAd.show();
            interstitialAd.loadAd();
        }
    }

    public static void bannerAds(RelativeLayout layout) {
        if (MyApplication.isRemoveAdsPurchased()) {
            return;
        }
        layout.addView(new AdView(layout.getContext()), new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
