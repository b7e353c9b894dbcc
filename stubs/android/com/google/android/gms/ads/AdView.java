/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not
 * served: ads are never loaded; an interstitial's load tells its listener
 * onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing here and notifies no AdListener.
     */
    public void loadAd(AdRequest request) {
    }
}
