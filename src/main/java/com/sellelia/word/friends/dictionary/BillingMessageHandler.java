/*
 * Routes numbered messages to the purchase flow and keeps an owned flag per SKU. Message 1 with
 * arg1 0 creates the billing object, and its results come back as 4001 (inventory), 4002
 * (verification reply) and 4003 (verified SKU). Every change goes through updateSkuState. It ORs
 * the new value with the remembered one and, once the store inventory has loaded or the 10-second
 * fallback fires, may save it to the local store and report it to the controller as 4005.
 */
package com.sellelia.word.friends.dictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.sellelia.word.friends.R;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.FeatureBase;
import com.sellelia.word.friends.e.HttpRequester;
import com.sellelia.word.friends.e.LocalStore;
import com.sellelia.word.friends.statistics.StatisticsUploader;

import java.util.HashMap;
import java.util.List;

public class BillingMessageHandler extends FeatureBase {

	private GooglePlayBilling billingHandler;
	private HttpRequester verifier;
	private LocalStore inventoryHelper;
	private boolean listening;
	private StatisticsUploader uploader;
	private AlertDialog dialog;
	
	private HashMap<String, Boolean> skuStates = new HashMap<String, Boolean>();
	private Inventory inventory;
	
	@Override
	protected void onAttach() {
		uploader = StatisticsUploader.getInstance(activity);
		AdEventHandler handler = AdEventHandler.getInstance(activity);
		verifier = new HttpRequester(handler);
		// The local file holds per-SKU purchased flags and backs the fallback used when the
		// inventory query is slow.
		inventoryHelper = new LocalStore(activity, handler, "900913.dat", "", 0);
	}

	@Override
	public boolean handleMessage(Activity activity, Message msg) {
		boolean handled = true;
		// Returns false only for codes not listed here; code 2 is accepted and ignored.
		switch (msg.what) {
		case 1:
		{
			switch (msg.arg1) {
			case 0:
			{
				startInventory(activity);
			}
				break;
			default:
				break;
			}
		}
			break;
		case 2:
			break;
		case 14:
		{
			if (billingHandler != null) {
				billingHandler.onActivityResult(msg.arg1, msg.arg2, (Intent) msg.obj);
			}
		}
			break;
		case 4001:
		{
			onInventoryQueried((GooglePlayBilling.PurchaseEvent) msg.obj);
		}
			break;
		case 4002:
		{
			if (billingHandler != null) {
				billingHandler.onVerifyResponse(msg);
			}
		}
			break;
		case 4003:
		{
			String sku = (String) msg.obj;
			int which = WordInfo.indexOfWord(sku);
			// Source 2 marks a verified purchase. The SKU string becomes the state key only when
			// the looked-up index is negative.
			updateSkuState(which, true, 2, sku);
		}
			break;
		case 4004:
		{
			if (billingHandler != null) {
				String sku = (String) msg.obj;
				Log.d("billing", "Android 开始内购: sku = " + sku);
				billingHandler.launchPurchase(this.activity, sku);
			}
		}
			break;
		case 4006:
		{
			int which = msg.arg1;
			if (which < 0) {
				// Source 1 neither records nor saves; it only reports, OR-ed with the remembered
				// state. A negative arg1 means the SKU comes in msg.obj.
				updateSkuState(-1, false, 1, (String) msg.obj);
			} else {
				updateSkuState(which, false, 1);
			}
		}
			break;
		case 4007:
		{
			// 上报数据统计
			Purchase purchase = (Purchase) msg.obj;
			uploader.upload59Statistics(purchase.getSku(), "j005", "1", purchase.getOrderId());
		}
			break;
		case 4008:
		{
			showPayFailDialog();
		}
			break;
		case 4012:
		{
			// inventory stays null until the first 4001, so a consume request before then is
			// dropped.
			Purchase purchase = inventory == null ? null : inventory.getPurchase((String) msg.obj);
			if (billingHandler != null && purchase != null) {
				billingHandler.consume(purchase);
			}
		}
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	@Override
	public void onDetach() {
		if (billingHandler != null) {
			billingHandler.dispose();
			billingHandler = null;
		}
	}
	
	private void startInventory(Activity activity) {
		if (billingHandler == null) {
			billingHandler = new GooglePlayBilling(activity, verifier);
		}
		listening = true;
		AdEventHandler handler = AdEventHandler.getInstance(activity);
		if (handler != null) {
			// Runs 10,000 ms after start, and only if the inventory has not loaded by then.
			handler.postDelayed(new Runnable() {
				public void run() {
					// fall back to the locally stored purchase states if the inventory query has not finished
					if (!isInventoryReady()) {
						for (int i = 0; i < WordInfo.getWordCount(); ++i) {
							String sku = WordInfo.getWord(i);
							// Source 0 may save and report even while the inventory is not ready.
							updateSkuState(i, inventoryHelper.isPurchased(sku), 0);
						}
					}
				}
			}, 10000);
		}
	}
	
	private void onInventoryQueried(GooglePlayBilling.PurchaseEvent event) {
		inventory = event.inventory;
		List<String> ids = inventory.getOwnedSkus();
		for (int i = 0; i < WordInfo.getWordCount(); ++i) {
			String sku = WordInfo.getWord(i);
			boolean owned = false;
			if (ids.contains(sku)) {
				owned = true;
				// Matched word SKUs are removed, so whatever remains in ids is owned SKUs outside
				// the word list, reported below with index -1.
				ids.remove(sku);
			}
			Log.d("DWM", "onGPInventoryQueried: " + sku + " " + owned);
			updateSkuState(i, owned, 2);
		}
		if (ids.size() > 0) {
			for (String sku : ids) {
				updateSkuState(-1, true, 2, sku);
			}
		}
	}
	
	private void updateSkuState(int which, boolean purchased, int callSource) {
		updateSkuState(which, purchased, callSource, "");
	}
	
	private void updateSkuState(int which, boolean purchased, int callSource, String nonWordSku) {
		String sku = which < 0 ? nonWordSku : WordInfo.getWord(which);
		Boolean old = skuStates.get(sku);
		// The state can only go from false to true here: a remembered true with purchased false
		// still yields true.
		purchased |= old == null ? false : old;
		if (callSource != 1) {
			skuStates.put(sku, purchased);
		}
		// Before the inventory loads, only source 0 reports. A verification (source 2) in that
		// window updates skuStates but is neither saved nor sent.
		if (isInventoryReady() || callSource == 0) {
			// listening becomes true in startInventory, so nothing is saved before message 1 with
			// arg1 0 arrives.
			if (callSource != 1 && listening) {
				inventoryHelper.setPurchased(sku, purchased);
				inventoryHelper.save();
			}

			if (controller != null) {
				Log.d("GameCallbackIAP", "skuID = " + sku + "isPurchased " + purchased + " callSource = " + callSource);
				controller.sendUnityMessage("BillingManager", "HandleMessage", 4005, which, purchased ? 1 : 0, sku);
			}
		}
	}
	
	boolean isInventoryReady() {
		boolean ready = false;
		ready |= billingHandler != null && billingHandler.isInventoryLoaded();
		return ready;
	}
	
	private void showPayFailDialog() {
    	// The dialog is built once and reused for later failures.
    	if (null == dialog) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		builder.setTitle(R.string.pay_fail_dialog_title);
    		builder.setMessage(R.string.pay_fail_dialog_content);
    		builder.setPositiveButton(R.string.pay_fail_dialog_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
    		dialog = builder.create();
    	}
    	dialog.show();
    }
}
