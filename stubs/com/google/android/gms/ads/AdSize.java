// Stand-in for Google Mobile Ads' AdSize (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

/**
 * Banner size in dp.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
