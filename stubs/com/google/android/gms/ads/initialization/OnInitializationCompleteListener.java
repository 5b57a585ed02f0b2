// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
