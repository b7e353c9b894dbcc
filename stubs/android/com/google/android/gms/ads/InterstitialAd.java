/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not
 * served: ads are never loaded; an interstitial's load tells its listener
 * onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Fails at once here; the SDK reports later, listener optional.
     */
    public void loadAd(AdRequest request) {
        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    // Nothing is ever loaded, so there is nothing to show.
    public void show() {
    }
}
