// Stand-in for Google Mobile Ads' AdSize (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

/**
 * Banner size in dp.
 */
public final class AdSize {
    public AdSize(int width, int height) {
    }
}
