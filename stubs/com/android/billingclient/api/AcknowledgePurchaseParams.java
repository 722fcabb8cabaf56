/*
 * Plain stand-in for the Play Billing library (not served to this build). It never reaches a store:
 * every call answers BILLING_UNAVAILABLE and no purchase is ever listed, so the app stays unpaid.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
