package com.android.billingclient.api; import java.util.List; public interface ProductDetailsResponseListener { void onProductDetailsResponse(BillingResult r, List<ProductDetails> p); }
