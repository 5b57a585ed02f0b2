// Stand-in for the Play Billing Library's SkuDetails (a billing service): it answers unpaid here.
package com.android.billingclient.api;

/**
 * The store listing of one item; here it holds only the item's id.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    String getSku() {
        return sku;
    }
}
