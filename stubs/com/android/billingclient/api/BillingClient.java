package com.android.billingclient.api;
import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
/** TEMPORARY stand-in (area main) until the library area's stubs land. */
public class BillingClient {
    public interface BillingResponseCode { int OK = 0; int USER_CANCELED = 1; int BILLING_UNAVAILABLE = 3; int ITEM_ALREADY_OWNED = 7; }
    public interface ProductType { String INAPP = "inapp"; }
    static BillingResult unavailable() { return BillingResult.newBuilder().setResponseCode(3).build(); }
    public static Builder newBuilder(Context c) { return new Builder(); }
    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener l) { return this; }
        public Builder enablePendingPurchases() { return this; }
        public BillingClient build() { return new BillingClient(); }
    }
    public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(unavailable()); }
    public boolean isReady() { return false; }
    public void endConnection() { }
    public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return unavailable(); }
    public void queryPurchasesAsync(String t, PurchasesResponseListener l) { l.onQueryPurchasesResponse(unavailable(), new ArrayList<>()); }
    public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { l.onAcknowledgePurchaseResponse(unavailable()); }
    public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { l.onProductDetailsResponse(unavailable(), new ArrayList<>()); }
}
