/*
 * Drives in-app billing through BillingHelper. Construction starts setup, and a successful setup
 * queries the inventory, whose result is posted as event 4001 in a PurchaseEvent. A finished
 * purchase gets a sequence key, is posted as 4007 and sent for server verification with a signed
 * query. onVerifyResponse handles the reply, retrying up to three times, and on success posts 4003
 * and may consume the purchase. pendingPurchases and pendingUrls map each key to its purchase and
 * request URL.
 */
package com.sellelia.word.friends.dictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sellelia.word.friends.R;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.AppUtils2;
import com.sellelia.word.friends.e.CryptoUtils;
import com.sellelia.word.friends.e.HttpRequester;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling {

	private static boolean setupRequested = false;
	
	Context context;
	BillingHelper billingHelper;
	boolean setupDone;
	boolean inventoryLoaded;
	String publicKey;
	
	HttpRequester verifier;
	int purchaseCounter;
	SparseArray<String> pendingUrls = new SparseArray<String>();
	SparseArray<Purchase> pendingPurchases = new SparseArray<Purchase>();
	
	public GooglePlayBilling(Context context, HttpRequester verifier) {
		this.context = context;
		this.verifier = verifier;
		// Setup runs from the constructor, so loading the inventory begins immediately.
		setup();
	}
	
	public void dispose() {
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billingHelper != null) {
			billingHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void launchPurchase(Activity activity, String sku) {
		AdEventHandler handler = AdEventHandler.getInstance(context);
		if (handler == null) {
			return;
		}
		if (!AppUtils2.isMarketInstalled(context)) {
			handler.sendEmptyMessage(4008);
			return;
		}
		// If the service is not bound yet, nothing happens and no failure event is sent.
		if (billingHelper != null && billingHelper.service != null) {
			try {
				// A return of 0 means in-app billing is supported; any other code shows the
				// failure dialog through 4008.
				if (billingHelper.service.isBillingSupported(3, context.getPackageName(), "inapp") == 0) {
					billingHelper.purchasing = true;
					// The result comes back through onActivityResult under request code 10001;
					// BillingMessageHandler forwards it from message 14.
					billingHelper.launchPurchaseFlow(activity, sku, 10001, purchaseListener, publicKey);
				} else {
					handler.sendEmptyMessage(4008);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setup() {
		if (billingHelper == null && context != null) {
			publicKey = context.getResources().getString(R.string.gp_key);
			// The key resource is stored transformed and turned back before use.
			publicKey = CryptoUtils.reverseTransformChars(publicKey);
			billingHelper = new BillingHelper(context, publicKey);
		}
		if (setupRequested) {
			billingHelper.enableDebugLogging(true);
		}
		billingHelper.startSetup(new BillingHelper.SetupListener() {
			@Override
			public void onIabSetupFinished(BillingResult result) {
				if (result.isSuccess()) {
					setupDone = true;
					queryInventory();
				}
			}
		});
	}

	private void queryInventory() {
		if (setupDone && billingHelper != null) {
			billingHelper.queryInventoryAsync(inventoryListener);
		}
	}
	
	private BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			// inventoryLoaded is set even when the query fails, which ends the local fallback. A
			// failed query posts no 4001.
			inventoryLoaded = true;
			if (billingHelper != null && !result.isFailure()) {
				AdEventHandler handler = AdEventHandler.getInstance(context);
				if (handler != null) {
					PurchaseEvent event = new PurchaseEvent();
					event.billing = GooglePlayBilling.this;
					event.result = result;
					event.inventory = inventory;
					handler.sendEventWithData(4001, 0, 0, event);
					onFinished(false);
				}
			}
		}
	};
	
	public static class PurchaseEvent {
		public GooglePlayBilling billing;
		public BillingResult result;
		public Inventory inventory;
	}
	
	public boolean isInventoryLoaded() {
		return inventoryLoaded;
	}

	private void onFinished(boolean success) {
		
	}

	public boolean isPurchaseAllowed(Purchase purchase) {
		return true;
	}
	
	public void consume(Purchase purchase) {
		// Requires billingHelper to exist; the result arrives at consumeListener.
		billingHelper.consumeAsync(purchase, consumeListener);
	}
	
	private void onVerifySucceeded(int key) {
		Purchase purchase = pendingPurchases.get(key);
		Log.d("DWM", "GPBilling.onPurchaseVerifySucceed: key=" + key + " " + purchase);
		if (purchase != null) {
			String sku = purchase.getSku();
			Log.d("DWM", "GPBilling.onPurchaseVerifySucceed: sku=" + sku);
			AdEventHandler handler = AdEventHandler.getInstance(context);
			if (handler != null) {
				handler.sendEventWithData(4003, 0, 0, sku);
			}
			// Special SKUs and SKUs outside the word list are consumed after verification so they
			// can be bought again; word SKUs stay owned.
			if (WordInfo.isSpecial(sku)) {
				consume(purchase);
			}

			if (!WordInfo.containsWord(sku)) {
				consume(purchase);
			}
		}
	}
	
	private void startVerify(Purchase purchase, int key) {
		String productId = purchase.getSku();
		String orderId = purchase.getOrderId();
		// An empty order id is replaced by a fixed string so the parameter is still signed and
		// sent.
		if (TextUtils.isEmpty(orderId)) {
			orderId = "default productid";
		}
		String packageName = purchase.getPackageName();
		// TreeMap keeps keys sorted, giving signParams the fixed order aid, gmail, orderId,
		// packageName, price, productId, token.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("aid", AppUtils2.getAndroidId(context));
		params.put("packageName", packageName);
		params.put("orderId", orderId);
		params.put("productId", productId);
		params.put("token", purchase.getToken());
		params.put("gmail", AppUtils2.getGoogleAccount(context));
		params.put("price", WordInfo.getHint(productId));
		String sign = signParams(params);
		// Without a signature no request is made, and the purchase stays in pendingPurchases with
		// no retry.
		if (TextUtils.isEmpty(sign)) {
			return;
		}
		String url = HttpRequester.buildUrl(
				"http://verify.example/microtss-google-publisher/rest/purchases/products",
				new String[]{
					"aid", params.get("aid"),
					"packageName", params.get("packageName"),
					"orderId", params.get("orderId"),
					"productId", params.get("productId"),
					"token", params.get("token"),
					"gmail", params.get("gmail"),
					"price", params.get("price"),
					"sign", sign
				});
		pendingUrls.put(key, url);
		requestVerify(key, 0);
	}
	
	private void requestVerify(int key, int retries) {
		String url = pendingUrls.get(key);
		Log.d("DWM", "GPBilling.verifyPurchase: key=" + key + " retries=" + retries);
		if (!TextUtils.isEmpty(url)) {
			try {
				// Key and retry count are packed into one int, with retries in the low 8 bits: key
				// 3 with retry 2 gives 770. The reply arrives as message 4002 carrying it in arg2.
				verifier.request(url, true, true, 4002, (key << 8) | retries);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onVerifyResponse(Message msg) {
		String data = (String) msg.obj;
		int retries = msg.arg2 & 0xff;
		// Unpacking mirrors requestVerify, so 770 gives retries 2 and key 3.
		int key = msg.arg2 >> 8;
		Log.d("DWM", "onGPVerifying: response=" + msg.arg1 + " data=" + data);
		// If arg1 is 0 or the body gives no answer, the retry waits 2 s. A pending reply waits
		// tryQueryAfter but at least 2000 ms, so 500 becomes 2000 and 5000 stays 5000.
		long delay = 2000;
		if (msg.arg1 != 0) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					JSONObject result = json.optJSONObject("data");
					if (result != null) {
						boolean pending = result.optBoolean("pedding");
						if (pending) {
							long delay2 = result.optLong("tryQueryAfter");
							delay = Math.max(2000, delay2);
							Log.d("DWM", "pending=" + pending + " delay=" + delay2);
						} else {
							boolean purchased = result.optBoolean("paySuccess");
							if (purchased) {
								onVerifySucceeded(key);
								// A delay of 0 stops further retries.
								delay = 0;
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		// retries starts at 0, so at most three re-requests follow the first, four requests in
		// all.
		if (delay > 0 && retries < 3) {
			final int key2 = key;
			final int r2 = retries + 1;
			AdEventHandler handler = AdEventHandler.getInstance(context);
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						requestVerify(key2, r2);
					}
				}, delay);
			}
		}
	}
	
	/**
	 * Joins the non-empty entries as key=value& in sorted order, appends client_secret=<constant>,
	 * and hashes the string with the "SHA" algorithm through CryptoUtils.
	 */
	private static String signParams(TreeMap<String, String> params) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
				builder.append(key).append("=").append(value).append("&");
			}
		}
		// The constant is turned back the same way as the public key.
		String secretStr = CryptoUtils.reverseTransformChars("pe9J6oqzq8D5chUjU66CVbEGJjsFuL16");
		builder.append("client_secret").append("=").append(secretStr);
		return CryptoUtils.hashString(builder.toString(), "SHA");
	}

	private BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
			Log.d("DWM", "GPBilling.mPurchaseFinishedListener.onIabPurchaseFinished: fail=" + result.isFailure() +
					" sku=" + (purchase == null ? "" : purchase.getSku()) + "result msg = " + result.getMessage());
			if (billingHelper == null) {
				return;
			}
			if (result.isFailure()) {
				// error
				onFinished(false);
				return;
			}
			if (!isPurchaseAllowed(purchase)) {
				onFinished(false);
				return;
			}
			// Keys start at 1 and grow by one per purchase within this object.
			final int key = ++purchaseCounter;
			pendingPurchases.put(key, purchase);
			AdEventHandler handler = AdEventHandler.getInstance(context);
			if (handler != null) {
				// 4007 is posted before verification, so the purchase statistic is uploaded
				// whether or not verification later succeeds.
				handler.sendEventWithData(4007, 0, 0, purchase);
			}
			startVerify(purchase, key);
		}
	};
	
	private BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
		public void onConsumeFinished(Purchase purchase, BillingResult result) {
				Log.d("DWM", "GPBilling.mConsumeFinishedListener.onConsumeFinished: success=" + result.isSuccess());
				// Once dispose has cleared billingHelper, late callbacks are ignored.
				if (billingHelper == null) {
					return;
				}
				if (result.isSuccess()) {
				}
				onFinished(false);
		}
	};

}
