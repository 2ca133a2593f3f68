// Stand-in for the Play Store's in-app billing service (binder of IInAppBillingService), in-process: answers unpaid unless a test adds owned purchases.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {
    /** Owned purchases as {INAPP_PURCHASE_DATA json, signature}; empty unless a test adds some. */
    public static final List<String[]> ownedPurchases = new ArrayList<String[]>();
    public static final List<String> requestedSkus = new ArrayList<String>();
    public static final List<String> consumedTokens = new ArrayList<String>();

    private final Context context;

    public PlayStoreBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /** The buy intent opens no store screen: the flow ends cancelled (RESULT_CANCELED). */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        requestedSkus.add(sku);
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : ownedPurchases) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** Removes the owned purchase with this token: 0 if there was one, 8 (not owned) if not. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        consumedTokens.add(purchaseToken);
        for (Iterator<String[]> it = ownedPurchases.iterator(); it.hasNext(); ) {
            try {
                if (new JSONObject(it.next()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return 0;
                }
            } catch (JSONException e) {
            }
        }
        return 8;
    }
}
