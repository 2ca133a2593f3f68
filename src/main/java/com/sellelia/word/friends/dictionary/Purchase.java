/*
 * Parses the purchase JSON once, in the constructor, and keeps the SKU, order id, package name and
 * token alongside the raw JSON and signature. A malformed string throws JSONException, while a
 * missing field becomes an empty string through optString.
 */
package com.sellelia.word.friends.dictionary;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it (INAPP_PURCHASE_DATA), kept with its signature. */
public class Purchase {
    String mSku, mOrderId, mPackageName, mToken, mOriginalJson, mSignature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mToken = o.optString("purchaseToken");
        mOriginalJson = json;
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getToken() { return mToken; }
}
