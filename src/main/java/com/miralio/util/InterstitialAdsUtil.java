/*
 * Sends screen navigation through an optional interstitial. If ads are off or the last
 * interstitial started less than a minute ago, the intent starts at once. Otherwise the time is
 * recorded and an ad is loaded; the ad is shown when it loads, and the intent starts when the ad
 * closes or fails to load.
 */
package com.miralio.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miralio.helpers.SharedPrefHelper;

import java.util.Date;

/**
 * Opens the next screen, with an interstitial ad first when ads are enabled and the
 * interstitial timer has run out.
 */
public class InterstitialAdsUtil {

    // the least time between two interstitials
    private static final long INTERSTITIAL_INTERVAL = 60 * 1000;

    private Activity activity;
    private SharedPrefHelper sharedPrefHelper;

    public InterstitialAdsUtil(Activity activity) {
        this.activity = activity;
        sharedPrefHelper = new SharedPrefHelper(activity);
    }

    public void checkInterstitialAds(final Intent intent) {
        if (!SharedPrefHelper.getIsAdEnabled()
                || new Date().getTime() - SharedPrefHelper.getInterstitialTimer().getTime() < INTERSTITIAL_INTERVAL) {
            activity.startActivity(intent);
            return;
        }
        // The timer is reset before loading, so a failed load still counts and blocks another try
        // for 60000 ms. Example: with the timer at t, a tap at t+30000 ms navigates straight away,
        // and a tap at t+60000 ms tries an ad.
        sharedPrefHelper.setInterstitialTimer(new Date());
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }

            @Override
            public void onAdClosed() {
                activity.startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                activity.startActivity(intent);
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
