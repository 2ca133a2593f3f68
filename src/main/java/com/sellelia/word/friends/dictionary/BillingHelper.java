/*
 * Binds to the Play Store billing service and makes every call with API version 3 and the "inapp"
 * type. startSetup must complete first, because each later call uses the service field that the
 * binding fills. Inventory queries and consumes run on new threads and post their listeners back
 * to the main looper. A purchase starts an intent sender, and the activity's result must be passed
 * to handleActivityResult, which matches it by the saved request code and listener. Purchase data
 * is accepted only after verify checks its signature against the Base64 public key.
 */
package com.sellelia.word.friends.dictionary;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Client of Google Play's in-app billing service, API version 3, for in-app (managed) products. */
public class BillingHelper {

    public interface SetupListener { void onIabSetupFinished(BillingResult result); }
    public interface QueryInventoryListener { void onQueryInventoryFinished(BillingResult result, Inventory inventory); }
    public interface PurchaseListener { void onIabPurchaseFinished(BillingResult result, Purchase purchase); }
    public interface ConsumeListener { void onConsumeFinished(Purchase purchase, BillingResult result); }

    /**
     * Null before the binding connects and again after a disconnect or dispose.
     */
    public IInAppBillingService service;
    /**
     * Reset to false whenever a purchase flow ends or fails to start.
     */
    public boolean purchasing;

    Context context;
    String publicKey;
    boolean debug;
    ServiceConnection connection;
    /**
     * Together with purchaseListener, this holds the pending flow between launchPurchaseFlow and
     * handleActivityResult, so only the matching result ends it. A second launch replaces both.
     */
    int requestCode;
    PurchaseListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Code 3 stays when the binder yields no service, so the listener still gets a
                // failure.
                int response = 3;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(), "inapp");
                    }
                } catch (RemoteException e) {
                    // A remote failure maps to the local code -1001, the same code that inventory
                    // and consume errors use.
                    response = -1001;
                }
                if (debug) Log.d("BillingHelper", "setup: response " + response);
                listener.onIabSetupFinished(new BillingResult(response, response == 0 ? "Setup successful" : "Billing v3 unavailable: " + response));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If binding is refused, onServiceConnected never runs, so the listener is told here
        // instead.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new BillingResult(3, "Billing service unavailable"));
        }
    }

    public void dispose() {
        if (connection != null) {
            // Unbinds only when startSetup built a connection. Calling dispose before setup just
            // clears the fields.
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Inventory refresh successful");
                try {
                    String token = null;
                    // Pages through the owned purchases: each reply may carry a continuation
                    // token, and an empty or missing token ends the loop.
                    do {
                        Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", token);
                        int response = owned.getInt("RESPONSE_CODE");
                        if (response != 0) {
                            // Leaves the paging loop with this code as the result. Purchases
                            // gathered from earlier pages stay in the inventory that the listener
                            // receives.
                            throw new BillingException(response, "getPurchases failed: " + response);
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The data and signature lists run in parallel. Entries that fail verify
                        // are dropped, and a later entry with the same SKU replaces an earlier one
                        // in the map.
                        for (int i = 0; i < data.size(); ++i) {
                            if (verify(data.get(i), signatures.get(i))) {
                                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                                inventory.mPurchases.put(purchase.getSku(), purchase);
                            } else if (debug) {
                                Log.d("BillingHelper", "signature check failed: " + data.get(i));
                            }
                        }
                        token = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(token));
                } catch (BillingException e) {
                    result = e.getResult();
                } catch (Exception e) {
                    result = new BillingResult(-1001, "Error refreshing inventory: " + e);
                }
                final BillingResult r = result;
                // The listener runs on the main thread even though the query ran on a worker
                // thread.
                onMain(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(r, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String extra) {
        try {
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", extra);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                purchasing = false;
                listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item: " + response), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            purchaseListener = listener;
            // The result comes back through the activity's onActivityResult, which has to forward
            // it to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            purchasing = false;
            purchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(-1004, "Failed to start purchase: " + e), null);
        }
    }

    /** Ends the purchase flow started with this request code; false for any other code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseListener listener = purchaseListener;
        if (requestCode != this.requestCode || listener == null) {
            return false;
        }
        purchaseListener = null;
        purchasing = false;
        BillingResult result = new BillingResult(-1005, "Purchase cancelled or failed: " + resultCode);
        Purchase purchase = null;
        // A missing RESPONSE_CODE extra counts as 0. With RESULT_OK and null data the code is
        // -1002, so the first branch reports "Purchase failed: -1002" and the second branch never
        // sees null data. Any other resultCode keeps the -1005 result.
        int response = data == null ? -1002 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == Activity.RESULT_OK && response != 0) {
            result = new BillingResult(response, "Purchase failed: " + response);
        } else if (resultCode == Activity.RESULT_OK) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                if (verify(json, signature)) {
                    purchase = new Purchase(json, signature);
                    result = new BillingResult(0, "Success");
                } else {
                    result = new BillingResult(-1003, "Signature verification failed");
                }
            } catch (Exception e) {
                // A JSON error raised by the Purchase constructor ends up here.
                result = new BillingResult(-1002, "Bad purchase data: " + e);
            }
        }
        // The listener was cleared above, so a repeated result with the same code now returns
        // false.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        new Thread(new Runnable() {
            public void run() {
                BillingResult result;
                try {
                    // Consumes by purchase token. The service's code goes straight into the
                    // result, so only 0 counts as consumed.
                    int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                    result = new BillingResult(response, "Consume " + purchase.getSku() + ": " + response);
                } catch (Exception e) {
                    result = new BillingResult(-1001, "Error consuming " + purchase.getSku() + ": " + e);
                }
                final BillingResult r = result;
                onMain(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    /** True only if the signature is the data's SHA1withRSA signature under the public key. */
    boolean verify(String data, String signature) {
        // Null data or an empty signature fails before any key is decoded.
        if (data == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes());
            // Any failure, such as a malformed key or signature, returns false instead of
            // throwing.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
