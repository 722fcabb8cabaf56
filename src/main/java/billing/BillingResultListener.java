/*
 * Reacts to billing connection changes for MainActivity: a successful setup marks billing ready,
 * asks for the premium product's details with this same object as the reply listener, and starts a
 * purchase check; a disconnect clears the ready flag.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.zaltevik.runmylife.MainActivity;

import java.util.Collections;
import java.util.List;

/**
 * Hears when the billing connection is set up. Once it is ready the premium product's details are
 * fetched for the purchase flow and the user's purchases are checked.
 */
public final class BillingResultListener implements BillingClientStateListener, ProductDetailsResponseListener {
    /** The in-app product that unlocks the premium features. */
    public static final String PRODUCT_ID = "premium_features";
    public final MainActivity activity;

    public BillingResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // Any other response code leaves billingReady as it was and sends no query.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.billingReady = true;
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build();
            activity.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(product)).build(), this);
            // Runs right after the details request without waiting for its reply, so the two
            // answers may arrive in either order.
            activity.queryPurchases();
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
        // Only the flag changes here; no reconnect is attempted in this class.
        activity.billingReady = false;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetails) {
        // A failed or empty reply leaves productInfo unchanged; otherwise the first entry is kept.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetails.isEmpty()) {
            activity.productInfo = productDetails.get(0);
        }
    }
}
