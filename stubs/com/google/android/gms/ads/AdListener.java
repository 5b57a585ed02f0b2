// Stand-in for Google Mobile Ads' AdListener (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

/**
 * Banner events. Only onAdFailedToLoad is ever called here.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
