// Stand-in for the Play Billing Library's Purchase (a billing service): it answers unpaid here.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private static int lastToken;

    private final String sku;
    private final String purchaseToken;
    private boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
        lastToken++;
        purchaseToken = "token-" + lastToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(sku);
        return skus;
    }

    /**
     * Always PURCHASED: the stand-in makes no pending purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
