package com.milarel.kmcarcamcorder;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Billing for the hide-ads in-app item. Connects on creation and reports whether the item is
 * owned; doPurchase buys it. The billing client calls back on the main thread.
 */
public class BillingHelper {
    private final Context mContext;
    private final BillingInterface billingInterface;
    private final BillingClient billingClient;

    public interface BillingInterface {
        /** The item was already owned when checked at connection. */
        void itemPurchased();

        /** doPurchase completed a purchase. */
        void itemPurchaseSuccess();

        void itemNotPurchase();

        void error(String message);

        void userCancel();
    }

    /**
     * @param context the Activity the purchase flow is launched from
     */
    public BillingHelper(Context context, BillingInterface billingInterface) {
        this.mContext = context;
        this.billingInterface = billingInterface;

        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        onPurchaseFlowFinished(billingResult, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryOwnedItem();
                } else {
                    BillingHelper.this.billingInterface.error(billingResult.getDebugMessage());
                }
            }

            // Not reconnected: the next screen that needs billing connects again.
            @Override
            public void onBillingServiceDisconnected() {
                Timber.d("inapp : billing service disconnected");
            }
        });
    }

    private void queryOwnedItem() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingInterface.error(billingResult.getDebugMessage());
                    return;
                }
                for (Purchase purchase : purchases) {
                    if (isHideAdsPurchase(purchase)) {
                        acknowledge(purchase);
                        billingInterface.itemPurchased();
                        return;
                    }
                }
                billingInterface.itemNotPurchase();
            }
        });
    }

    /**
     * Starts the purchase flow of the hide-ads item. The outcome arrives in
     * onPurchaseFlowFinished.
     */
    public void doPurchase() {
        List<String> skuList = new ArrayList<String>();
        skuList.add(SettingsActivity.KEY_PRODUCT_HIDE_ADS);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    billingClient.launchBillingFlow((Activity) mContext, flowParams);
                } else {
                    billingInterface.error(billingResult.getDebugMessage());
                }
            }
        });
    }

    private void onPurchaseFlowFinished(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase is not paid yet and grants nothing.
                if (isHideAdsPurchase(purchase)) {
                    acknowledge(purchase);
                    billingInterface.itemPurchaseSuccess();
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            billingInterface.userCancel();
        } else {
            billingInterface.error(billingResult.getDebugMessage());
        }
    }

    private boolean isHideAdsPurchase(Purchase purchase) {
        return purchase.getSkus().contains(SettingsActivity.KEY_PRODUCT_HIDE_ADS)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * An unacknowledged purchase is refunded after a few days, so each owned one is acknowledged.
     */
    private void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Timber.d("inapp : acknowledge response " + billingResult.getResponseCode());
            }
        });
    }

    public void Destroy() {
        billingClient.endConnection();
    }
}
