// Stand-in for the Play Billing Library's SkuDetailsResponseListener (a billing service): it answers unpaid here.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
