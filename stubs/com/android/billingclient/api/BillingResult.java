package com.android.billingclient.api;
/** TEMPORARY stand-in (area main). */
public class BillingResult {
    int code; String msg = "";
    public int getResponseCode() { return code; }
    public String getDebugMessage() { return msg; }
    public static Builder newBuilder() { return new Builder(); }
    public static class Builder {
        BillingResult r = new BillingResult();
        public Builder setResponseCode(int c) { r.code = c; return this; }
        public Builder setDebugMessage(String m) { r.msg = m; return this; }
        public BillingResult build() { return r; }
    }
}
