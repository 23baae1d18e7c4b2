// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served here).
// Callbacks of an ad view or interstitial; every one does nothing unless overridden. The
// stand-ins only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
