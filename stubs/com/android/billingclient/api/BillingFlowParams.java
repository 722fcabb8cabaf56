package com.android.billingclient.api;
import java.util.List;
/** TEMPORARY stand-in (area main). */
public class BillingFlowParams {
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder { public Builder setProductDetailsParamsList(List<ProductDetailsParams> l) { return this; } public BillingFlowParams build() { return new BillingFlowParams(); } }
    public static class ProductDetailsParams {
        public static Builder newBuilder() { return new Builder(); }
        public static class Builder { public Builder setProductDetails(ProductDetails d) { return this; } public ProductDetailsParams build() { return new ProductDetailsParams(); } }
    }
}
