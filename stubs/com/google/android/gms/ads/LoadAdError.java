// Stand-in for Google Mobile Ads' LoadAdError (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
