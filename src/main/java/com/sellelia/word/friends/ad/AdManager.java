/*
 * Holds static ad SDK setup and a lazily created singleton that keeps one ModuleAdHelper per
 * module id. initSdk sets the SDK up once, using the advertising id stored so far. setGoogleAdId
 * changes that id and passes it to the SDK only after initialization. loadAd, showAd and cancelAd
 * find or create the module's helper and hand the call to it.
 */
package com.sellelia.word.friends.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sellelia.word.friends.GameApplication;
import com.sellelia.word.friends.e.CommerceParams;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jiubang.commerce.ad.AdSdkApi;

public class AdManager {
	/**
	 * Created lazily and unsynchronized. resetInstance clears it so the next getInstance builds a
	 * new one.
	 */
	private static AdManager instance;

	/**
	 * Time of the last accepted show for module 6415. 0 means none yet.
	 */
	public long lastRequestTime = 0;

	private boolean enabled = true;
	private SparseArray<ModuleAdHelper> loaders;
	private Context context;

	static volatile boolean sdkInitialized;
	public static boolean adToastEnabled;
	private static volatile String googleAdId;

	public static synchronized void initSdk(Context context) {
		// Repeated calls and a null context return without doing anything.
		if (sdkInitialized || context == null) {
			return;
		}
		AdSdkApi.setEnableLog(true);
		// Keeps an id already set through setGoogleAdId rather than fetching again.
		if (googleAdId == null) {
			googleAdId = GameApplication.retrieveAdvertisingId(context);
		}
		context.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
		String channel = "200";
		AdSdkApi.initSDK(context, context.getPackageName(), StatisticsManager.getGOID(context
				.getApplicationContext()), googleAdId, channel, new CommerceParams(context));
		Log.d("DWM", "AdManager.initSdk: done, googleAdId=" + googleAdId);
		sdkInitialized = true;
	}

	public static synchronized void setGoogleAdId(Context context, final String advertisingId) {
		// Ignores invalid, empty or unchanged ids.
		if (GameApplication.isValidAdvertisingId(advertisingId) && !TextUtils.isEmpty(advertisingId)
				&& !advertisingId.equals(googleAdId)) {
			Log.d("DWM", "AdManager.setGoogleAdId: googleAdId=" + googleAdId + " -> "
					+ advertisingId + " sdkInit=" + sdkInitialized);
			googleAdId = advertisingId;
			// Before initialization, the stored id is picked up later by initSdk.
			if (sdkInitialized) {
				AdSdkApi.setGoogleAdvertisingId(context, advertisingId);
			}
		}
	}

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager(context);
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}


	private AdManager(Context context) {
		this.context = context;
		loaders = new SparseArray<ModuleAdHelper>();
	}

	public void loadAd(int moduleId) {
		if (!enabled) {
			return;
		}
		ModuleAdHelper loader = loaders.get(moduleId);
		if (loader == null) {
			loader = new ModuleAdHelper(context, moduleId, 2);
			loaders.put(moduleId, loader);
		}

		loader.startLoad(0);
	}

	public void showAd(int moduleId, int reqId) {
		if (!enabled) {
			return;
		}
		// module 6415 is requested at most once a minute
		if (lastRequestTime == 0 || moduleId != 6415 || System.currentTimeMillis() - lastRequestTime >= 60000L) {
			if (moduleId == 6415) {
				lastRequestTime = System.currentTimeMillis();
			}
			ModuleAdHelper loader = loaders.get(moduleId);
			// The first show for an unknown module only creates its helper and starts loading, so
			// nothing is displayed on that call.
			if (loader == null) {
				loader = new ModuleAdHelper(context, moduleId, 2);
				loaders.put(moduleId, loader);
				loader.startLoad(0);
			} else {

				loader.showAd(reqId);
			}
		}
	}

	public void cancelAd(int moduleId) {
		if (!enabled) {
			return;
		}
		ModuleAdHelper loader = loaders.get(moduleId);
		if (loader != null) {
			loader.hideAd();
		}
	}

	public void reloadBanner() {
		// Only module 6416 is reloaded, and nothing happens if it has never been loaded or shown.
		ModuleAdHelper helper = loaders.get(6416);
		if (helper != null) {
			helper.hideAd();
			helper.startLoad(1);
		}
	}
}
