// Stand-in for the Play Billing Library's AcknowledgePurchaseResponseListener (a billing service): it answers unpaid here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
