/*
 * Plain stand-in for the Play Billing library (not served to this build). It never reaches a store:
 * every call answers BILLING_UNAVAILABLE and no purchase is ever listed, so the app stays unpaid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Drops the listener, unlike the library, which calls it with purchase updates.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    protected BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult unavailable() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("Billing is not available").build();
    }

    /** Setup finishes at once, unavailable. */
    public void startConnection(BillingClientStateListener listener) {
        // Calls back at once with BILLING_UNAVAILABLE, unlike the library, which binds to the Play
        // service and reports setup later.
        listener.onBillingSetupFinished(unavailable());
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return unavailable();
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(unavailable(), new ArrayList<Purchase>());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(unavailable());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(unavailable(), new ArrayList<ProductDetails>());
    }
}
