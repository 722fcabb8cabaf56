package com.android.billingclient.api; public class ProductDetails { public String getProductId() { return null; } }
