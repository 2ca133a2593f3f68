/*
 * Routes support-related message codes from handleMessage to feedback upload, the support dialog,
 * the store page and redeem-code checks. It also relays codes 12, 13 and 15 back to the Unity side
 * through controller. The support dialog is built once in onAttach. The redeeming flag lets only
 * one code check run at a time and is cleared by either SDK callback. handleMessage returns true
 * for each code it handles and false for any other.
 */
package com.sellelia.word.friends.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.sellelia.word.friends.InAppCommandHandler;
import com.sellelia.word.friends.InstructionDialog;
import com.sellelia.word.friends.UnityPlayerActivity;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.AppUtils2;
import com.sellelia.word.friends.e.DeviceInfo;
import com.sellelia.word.friends.e.FeatureBase;
import com.sellelia.word.friends.e.HttpRequester;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PatcherListener;
import com.jiubang.commerce.utils.AppUtils;

public class FeedbackHandler extends FeatureBase {
	private static String testFeedbackUrl = "http://feedback-test.example/userfeedback/interface/clientfeedback.jsp";
	private static String feedbackUrl = "http://feedback.example/userfeedback/interface/clientfeedback.jsp";

	InstructionDialog supportDialog;
	/**
	 * Set while a redeem check is pending and cleared only in the PatcherListener callbacks.
	 */
	boolean redeeming;

	@Override
	protected void onAttach(){
		initSupportDialog();
	}

	@Override
	public boolean handleMessage(Activity currentActivity, Message msg) {
		switch (msg.what) {
			case 4101:
				onFeedbackText((String) msg.obj);
				break;
			case 4102:
				// supportDialog is null on builds with an even version code, so this message does
				// nothing there.
				if (this.supportDialog != null) {
					this.supportDialog.show();
				}
				break;
			case 4110:
				this.openStorePage();
				break;
			case 4111: {
				sendFeedback(msg.obj.toString());
				break;
			}
			case 4112: {
				redeemCode((String) msg.obj);
				break;
			}
			case 12:
				if (this.controller != null) {
					// The current time in milliseconds goes back to Unity as text under the same
					// code 12; case 13 below does the same for 13.
					long now = System.currentTimeMillis();
					this.controller.sendUnityMessage("Main", "HandleAppMessage", 12, 0, 0, now
							+ "");
				}
				break;
			case 13:
				if (this.controller != null) {
					long now = System.currentTimeMillis();
					this.controller.sendUnityMessage("Main", "HandleAppMessage", 13, 0, 0, now
							+ "");
				}
				break;
			case 15: {
				String shareResult = (String) msg.obj;
				if (this.controller != null) {
					// The share result is sent back re-tagged as 4104, with arg1 passed through
					// unchanged.
					this.controller.sendUnityMessage("Main", "HandleAppMessage", 4104, msg.arg1,
							0, shareResult);
				}
				break;
			}
			default:
				return false;
		}
		return true;
	}

	public void onFeedbackText(String text) {

	}

	// Only builds with an odd version code get the support dialog
	private void initSupportDialog() {
		if (AppUtils2.getVersionCode(this.activity) % 2 != 0) {
			InAppCommandHandler inAppCommandHandler = new InAppCommandHandler();
			supportDialog = new InstructionDialog(this.activity, inAppCommandHandler);
			// Commands are registered after the dialog is created, because registerCommands
			// receives the dialog itself.
			inAppCommandHandler.registerCommands(supportDialog);
			UnityPlayerActivity.goldenFingerEnabled = true;
		}
	}

	public void openStorePage() {
		String pkg = this.activity.getApplicationInfo().packageName;
		try {
			// The market: URI is tried first. If no activity handles it, the web store page for
			// the same package is opened instead.
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ pkg)));
		} catch (ActivityNotFoundException e) {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
					+ pkg)));
		}
	}

	public void sendFeedback(String content) {
		AdEventHandler messageHandler = AdEventHandler.getInstance(this.activity);
		HttpRequester requester = new HttpRequester(messageHandler);
		// The parameters are alternating names and values for buildUrl; detail carries the user's
		// feedback text and devinfo the device description.
		String[] params = {
				"pid", "134",
				"versionname", AppUtils.getAppVersionName(this.activity, this.activity.getPackageName()),
				"versioncode", AppUtils.getAppVersionCode(this.activity, this.activity.getPackageName()) + "",
				"type", "1",
				"detail", content,
				"devinfo", DeviceInfo.buildDeviceInfo(this.activity),
		};

		requester.request(HttpRequester.buildUrl(feedbackUrl, params), false, true, 0, 0);
	}

	private void redeemCode(String code) {
		// A second request while one is pending is dropped, with no reply sent to Unity.
		if (redeeming) {
			return;
		}
		redeeming = true;
		// openId is filled in by PlaytimeHandler's guest-login thread and is null until that
		// thread has run.
		GameSdkApi.patcher(PlaytimeHandler.openId, code, new PatcherListener() {

			final String source = "SupportDialog";
			final String callbackName = "OnRedeemCodeChecked";
			final int messageId = 4113;

			@Override
			public void onSuccess(String code, OrderInfo orderInfo) {
				if (controller != null) {
					// Unity gets message 4113 with arg1 1 and the SKU on success, or arg1 0 and
					// the code on failure.
					controller.sendUnityMessage(source, callbackName, messageId, 1, 0, orderInfo.getSku());
				}
				redeeming = false;
			}

			@Override
			public void onFailure(String code, Exception failInfo) {
				if (controller != null) {
					controller.sendUnityMessage(source, callbackName, messageId, 0, 0, code);
				}
				redeeming = false;
			}
		});
	}
}
