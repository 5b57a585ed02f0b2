// Stand-in for the Play Billing Library's BillingClientStateListener (a billing service): it answers unpaid here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
