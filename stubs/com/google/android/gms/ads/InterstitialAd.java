// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not served
// here). It never loads an ad: loadAd reports onAdFailedToLoad to the listener (if one is set
// by then), posted to the main looper, as the AdView stand-in does; isLoaded() is always false
// and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final AdView loader;

    public InterstitialAd(Context context) {
        loader = new AdView(context);
    }

    /**
     * Id ignored; the SDK requires one before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        loader.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
