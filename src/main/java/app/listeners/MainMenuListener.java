package app.listeners;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.zaltevik.runmylife.MainActivity;

import java.util.List;

/**
 * Serves MainActivity's tablet toolbar menu and the answers of the billing queries: the user's
 * purchases are handled one by one, and an acknowledged purchase turns on the paid features.
 */
public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, PurchasesResponseListener,
        AcknowledgePurchaseResponseListener {
    public final MainActivity activity;

    public MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return activity.onOptionsItemSelected(item);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            activity.handlePurchase(purchase);
        }
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.viewModel.setUserPaidPremiumFeatures(true);
            activity.enablePaidFeatures(true);
        }
    }
}
