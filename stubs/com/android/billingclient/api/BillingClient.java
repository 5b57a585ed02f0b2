// Stand-in for the Play Billing Library's BillingClient (a billing service): it answers unpaid here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is owned and a purchase flow ends with BILLING_UNAVAILABLE, unless a test has called
 * one of the static setters. Every answer arrives later on the main thread.
 */
public class BillingClient {
    // Shared by all clients, like the account's purchases on a device.
    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
    private static boolean testPurchaseCompletes;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the given items become owned (and acknowledged), replacing what was owned
     * before. With no argument nothing is owned.
     */
    public static void setTestOwnedProducts(String... skus) {
        ownedPurchases.clear();
        for (String sku : skus) {
            ownedPurchases.add(new Purchase(sku, true));
        }
    }

    /**
     * For tests only: true lets each purchase flow complete, and the item bought is owned from
     * then on. False (the default) ends each flow with BILLING_UNAVAILABLE.
     */
    public static void setTestPurchaseCompletes(boolean completes) {
        testPurchaseCompletes = completes;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    // Nothing is held open here.
    public void endConnection() {
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(ownedPurchases);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /**
     * Lists every requested item as on sale.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), skuDetailsList);
            }
        });
    }

    /**
     * The outcome goes to the PurchasesUpdatedListener; the result returned only says whether the
     * flow started.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (testPurchaseCompletes) {
            Purchase purchase = new Purchase(params.getSkuDetails().getSku(), false);
            ownedPurchases.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
        } else {
            result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Billing is not available on this device.");
            purchases = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        // The stand-in makes no pending purchases.
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }
}
