package com.android.billingclient.api;
import java.util.Collections;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
/** TEMPORARY stand-in (area main). */
public class Purchase {
    public interface PurchaseState { int PURCHASED = 1; int PENDING = 2; }
    final JSONObject o;
    public Purchase(String json, String signature) throws JSONException { o = new JSONObject(json); }
    public int getPurchaseState() { return o.optInt("purchaseState", 1); }
    public boolean isAcknowledged() { return o.optBoolean("acknowledged", true); }
    public String getPurchaseToken() { return o.optString("purchaseToken"); }
    public List<String> getProducts() { return Collections.singletonList(o.optString("productId")); }
}
