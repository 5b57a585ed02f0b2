// Stand-in for Google Mobile Ads' FullScreenContentCallback (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

/**
 * Interstitial display events. Never called here, since no interstitial ever loads.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
