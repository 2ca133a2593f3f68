/*
 * Handles version bookkeeping and update prompts. Codes 1 and 3 that carry this handler's
 * VersionConfig id record the installed version or set first-run values. Code 4400 requests
 * version info from the server; the reply comes back as 4401 and is forwarded to Unity as 4402, at
 * most once per calendar day when action is 0. Code 4403 opens a store page. The state lives in
 * the app.config store: version, last_version, create_time and update_alert_time.
 */
package com.sellelia.word.friends.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.AppUtils2;
import com.sellelia.word.friends.e.FeatureBase;
import com.sellelia.word.friends.e.HttpRequester;
import com.sellelia.word.friends.e.LocalStore;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.jb.ga0.commerce.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHandler extends FeatureBase {
	HttpRequester requester;
	VersionConfig configStore;
	int currentVersion;
	long createTime;
	boolean newUser;

	@Override
	protected void onAttach(){
		AdEventHandler adEventHandler = AdEventHandler.getInstance(activity);
		currentVersion = AppUtils2.getVersionCode(activity);
		configStore = new VersionConfig(activity, adEventHandler);
		requester = new HttpRequester(adEventHandler);
	}

	@Override
	public boolean handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
			case 1:
				// Codes 1 and 3 can refer to other stores; only the one whose id matches
				// configStore is acted on.
				if (msg.arg1 == configStore.getId()) {
					configStore.checkVersion();
				}
				break;
			case 3:
				if (msg.arg1 == configStore.getId()) {
					configStore.initOnFirstRun();
				}
				break;
			case 4400:
				requestVersionInfo(this.activity, 4401, msg.arg2);
				break;
			case 4401: {
				String versionInfo = (String) msg.obj;
				int action = msg.arg2;
				try {
					JSONObject jsonObject = new JSONObject(versionInfo);
					int currentVersion = AppUtils2.getVersionCode(this.activity);
					// If the reply has no version_number, the server version equals the current
					// one, so action 0 shows no alert. The installed name and number are filled
					// in, so Unity still receives both fields.
					int serverVersion = currentVersion;
					if (jsonObject.has("version_number")) {
						serverVersion = jsonObject.optInt("version_number");
					} else {
						jsonObject.putOpt("version_name", AppUtils.getAppVersionName(this.activity));
						jsonObject.putOpt("version_number", currentVersion);
					}
					// Action 0 is sent only for a newer server version, and at most once a day;
					// any other action is forwarded every time.
					if (action == 0) {
						if (serverVersion > currentVersion && isUpdateAlertDue()) {
							this.controller.sendUnityMessage("Game", "HandleMessage", 4402,
									currentVersion, action, jsonObject.toString());
							// Recorded only after sending, so a later action-0 reply on the same
							// day is suppressed.
							markUpdateAlerted();
						}
					} else {
						this.controller.sendUnityMessage("Game", "HandleMessage", 4402,
								currentVersion, action, jsonObject.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case 4403:
				String pkg = (String) msg.obj;
				AppUtils2.openStore(pkg, this.activity);
				break;
			default:
				return false;
		}
		return true;
	}

	public void requestVersionInfo(Context activity, int responseAction, int action) {
		String[] params = new String[]{
				"product_id", String.valueOf(1400),
				"channel", "200",
				"version_number", String.valueOf(AppUtils.getAppVersionCode(activity)),
				"country", Machine.getSimCountryIso(activity, true),
				"lang", activity.getResources().getConfiguration().locale.getLanguage()
		};

		String url = HttpRequester.buildUrl("http://version.api.example/api/v1/product/versions", params);
		// The 4401 case reads the reply text from obj and the original action from arg2.
		requester.request(url, true, false, responseAction, action);
	}

	private void markUpdateAlerted() {
		configStore.putLong("update_alert_time", System.currentTimeMillis());
		configStore.save();
	}

	// True when the last update alert was not shown today
	private boolean isUpdateAlertDue() {
		Calendar lastAlert = Calendar.getInstance();
		// Compares year and day of year in the default time zone. A stored 0 falls in 1970, so the
		// alert is due again after checkVersion or initOnFirstRun resets it.
		lastAlert.setTime(new Date(configStore.getLong("update_alert_time")));
		Calendar today = Calendar.getInstance();
		today.setTime(new Date(System.currentTimeMillis()));
		if (lastAlert.get(Calendar.YEAR) != today.get(Calendar.YEAR)
				|| lastAlert.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))
			return true;
		return false;
	}

	private class VersionConfig extends LocalStore {
		public VersionConfig(Context context, AdEventHandler receiver) {
			super(context, receiver, "app.config", "", 1);
		}

		void checkVersion() {
			getInt("last_version");
			int lastVersion = getInt("version");
			// Example: stored version 10 and current 11 records 10 as last_version and 11 as
			// version, and clears update_alert_time so the alert can show today.
			boolean versionChanged = lastVersion < currentVersion;
			if (versionChanged) {
				putInt("last_version", lastVersion);
				putInt("version", currentVersion);
				putLong("update_alert_time", 0L);
			}
			// newUser becomes true only when the flag was not yet stored; the flag is set to true
			// either way.
			if (!getBoolean("new_user")) {
				newUser = true;
				putBoolean("new_user", true);
			} else {
				putBoolean("new_user", true);
			}
			save();
			AdEventHandler handler = AdEventHandler.getInstance(UpdateHandler.this.activity);
			if (handler != null) {
				// Event 16 carries 1 in arg1 when the version changed, and the store itself as
				// data.
				handler.sendEventWithData(16, versionChanged ? 1 : 0, 0, configStore);
			}
		}

		void initOnFirstRun() {
			// Both versions are set to the current one, so a later checkVersion sees no change.
			putInt("last_version", currentVersion);
			putInt("version", currentVersion);
			// createTime receives the same timestamp that is stored.
			putLong("create_time", createTime = System.currentTimeMillis());
			putLong("update_alert_time", 0L);
			save();
		}
	}
}
