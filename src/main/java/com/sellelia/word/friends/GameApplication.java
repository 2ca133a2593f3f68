package com.sellelia.word.friends;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sellelia.word.friends.ad.AdManager;
import com.sellelia.word.friends.d.AbTestManager;
import com.tortetix.firebasesdk.FirebaseSdk;

public class GameApplication extends Application {
	public static String advertisingId;
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		FirebaseSdk.init(this);
		// The advertising id lookup blocks, so it and everything that needs it run on one thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Context context = GameApplication.this;
				advertisingId = retrieveAdvertisingId(context);
				AdManager.setGoogleAdId(context, advertisingId);
				AdManager.initSdk(context);
				AbTestManager.fetchVideoIds(context, getBuyChannel());
				AbTestManager.fetchVideoChoices(context, getBuyChannel());
				AbTestManager.fetchMopubConfig(context, getBuyChannel());
			}
		}).start();
	}

	/** Blocks; never call it on the main thread. Returns null on failure. */
	public static String retrieveAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			Log.w("GameApplication", "no advertising id", e);
			return null;
		}
	}

	/** False for an empty id and for the all-zero id of a user who opted out. */
	public static boolean isValidAdvertisingId(String id) {
		return !TextUtils.isEmpty(id) && !"00000000-0000-0000-0000-000000000000".equals(id);
	}

	public static boolean isNewUser() {
		return appContext.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE).getBoolean("new_user", true);
	}

	public static void clearNewUser() {
		appContext.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE).edit().putBoolean("new_user", false).apply();
	}

	public static String getBuyChannel() {
		return "200";
	}

	public static void postToMainThreadDelayed(Runnable task, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
	}
}
