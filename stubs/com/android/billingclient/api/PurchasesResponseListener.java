// Stand-in for the Play Billing Library's PurchasesResponseListener (a billing service): it answers unpaid here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
