package com.android.billingclient.api;
import java.util.List;
/** TEMPORARY stand-in (area main). */
public class QueryProductDetailsParams {
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder { public Builder setProductList(List<Product> l) { return this; } public QueryProductDetailsParams build() { return new QueryProductDetailsParams(); } }
    public static class Product {
        public static Builder newBuilder() { return new Builder(); }
        public static class Builder { public Builder setProductId(String i) { return this; } public Builder setProductType(String t) { return this; } public Product build() { return new Product(); } }
    }
}
