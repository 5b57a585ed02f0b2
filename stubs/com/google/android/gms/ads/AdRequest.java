// Stand-in for Google Mobile Ads' AdRequest (Mobile Ads is an ad service): no ad ever fills here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
