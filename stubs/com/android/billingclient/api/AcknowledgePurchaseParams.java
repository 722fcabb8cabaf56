package com.android.billingclient.api;
/** TEMPORARY stand-in (area main). */
public class AcknowledgePurchaseParams {
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder { public Builder setPurchaseToken(String t) { return this; } public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(); } }
}
