// Stand-in for Google Mobile Ads' InitializationStatus (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads.initialization;

/**
 * The result MobileAds.initialize reports: no ad network adapters are ready here.
 */
public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{no adapters}";
    }
}
