/*
 * Drives the ad layer through the codes Unity sends and checks what comes back: the AdManager
 * messages Unity heard, the views put in the banner container, the dialogs shown, the load
 * requests logged by AdSdkApi and the statistics uploads. start() clears the logged requests
 * before relaunching. send() lets 50 ms pass after each message so that short delayed loads and
 * callbacks have run. The static switches that tests change outlive a single test, so reset()
 * restores them after each one.
 */
package com.sellelia.word.friends.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.google.android.gms.ads.AdView;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.params.AdSdkParamsBuilder;
import com.jiubang.commerce.dyload.update.AbsClientParams;
import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.R;
import com.sellelia.word.friends.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	/**
	 * Prefix of every AdManager reply to Unity; tests append the reply code and the module id.
	 */
	private static final String U = "AdManager|HandleMessage|";
	private UnityPlayerActivity a;

	private void start() {
		AdSdkApi.requests.clear();
		a = Game.start();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
	}

	/**
	 * The extra 50 ms lets work that the ad layer posts with a short delay run before the test
	 * asserts.
	 */
	private static void send(int what, int arg1, int arg2, Object obj) {
		Game.send(what, arg1, arg2, obj);
		Game.idle(50);
	}

	private FrameLayout banners() {
		return (FrameLayout) a.findViewById(R.id.banner_container);
	}

	private static int requests(int moduleId) {
		int n = 0;
		for (AdSdkParamsBuilder p : AdSdkApi.requests) {
			if (p.moduleId == moduleId) n++;
		}
		return n;
	}

	private static int uploads(String s) {
		int n = 0;
		for (String u : StatisticsManager.uploads.toArray(new String[0])) {
			// Matches with contains rather than a prefix, so a key anywhere in the upload line
			// counts.
			if (u.contains(s)) n++;
		}
		return n;
	}

	private static void closeDialog() {
		ShadowDialog.getLatestDialog().dismiss();
		Game.idle(50);
	}

	@After
	public void reset() {
		AdManager.adToastEnabled = false;
		AdStatusConfig.statusEventEnabled = true;
		AdSdkApi.enableLog = true;
		NativeAd.setContent("", "", "");
	}

	@Test
	public void bannerIsShownWithItsHeightAndTakenAway() {
		start();
		// The first 4301 for 7000 only loads it: Unity hears 4305 and no view is added. The second
		// 4301 shows the loaded banner and reports its height in 4306.
		send(4301, 7000, 0, null);
		assertEquals(1, Game.heard(U + "4305,7000,"));
		assertEquals(0, banners().getChildCount());
		send(4301, 7000, 0, null);
		View banner = banners().getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertTrue(banner.getHeight() > 0);
		assertEquals(1, Game.heard(U + "4306,7000," + banner.getHeight() + ","));
		send(4302, 7000, 0, null);
		assertEquals(0, banners().getChildCount());
		assertTrue(Game.heard(U + "4307,7000,") > 0);
	}

	@Test
	public void closedInterstitialLoadsTheNextModule() {
		start();
		// setNextAd sets what the next load of this module returns; type 2 ends up shown as a
		// dialog.
		AdSdkApi.setNextAd(7001, 2);
		send(4300, 7001, 0, null);
		assertEquals(1, Game.heard(U + "4305,7001,"));
		// arg2 names the module to load once this ad is closed, so closing the dialog yields 4307
		// for 7001 and then 4305 for 7002.
		send(4301, 7001, 7002, null);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		closeDialog();
		assertEquals(1, Game.heard(U + "4307,7001,"));
		assertEquals(1, Game.heard(U + "4305,7002,"));
	}

	@Test
	public void nativeAdIsDrawnAndClosedByItsButton() {
		start();
		NativeAd.setContent("Title", "Body", "Install");
		AdSdkApi.setNextAd(7003, 3);
		send(4300, 7003, 0, null);
		send(4301, 7003, 0, null);
		View ad = banners().getChildAt(0);
		assertEquals("Title", ((TextView) ad.findViewById(R.id.fake_banner_title)).getText().toString());
		ad.findViewById(R.id.fake_banner_close).performClick();
		Game.idle(50);
		assertEquals(0, banners().getChildCount());
		assertEquals(1, Game.heard(U + "4313,"));
	}

	@Test
	public void shownBannerReloads6416AfterTheDelay() {
		start();
		// With a reload delay of 5 stored, the shown 6416 banner is requested again between 4 s
		// and 5 s later, and the new view replaces the first.
		prefs().edit().putInt("bot_banner_reload_delay", 5).commit();
		send(4300, 6416, 0, null);
		View first = banners().getChildAt(0);
		assertTrue(first instanceof AdView);
		Game.idle(4000);
		assertEquals(1, requests(6416));
		Game.idle(1000);
		assertEquals(2, requests(6416));
		assertNotSame(first, banners().getChildAt(0));
	}

	@Test
	public void noReloadAtMinusOneAndNoSelfShowWithoutStatusEvent() {
		start();
		// With status events off, the loaded 6416 is not shown by itself; only the explicit 4301
		// puts it in the container, and with no reload delay stored no second request is made in
		// 120 s.
		AdStatusConfig.statusEventEnabled = false;
		send(4300, 6416, 0, null);
		assertEquals(1, Game.heard(U + "4305,6416,"));
		assertEquals(0, banners().getChildCount());
		send(4301, 6416, 6416, null);
		assertEquals(1, banners().getChildCount());
		Game.idle(120000);
		assertEquals(1, requests(6416));
	}

	@Test
	public void rewardedVideoPlaysInChosenOrderWithStatistics() {
		// Only video source 4 is allowed, so the play request 4304 is answered with 4309 and 4310
		// for source 4, and start and level statistics are uploaded.
		prefs().edit().putString("video_choices", "4").commit();
		start();
		send(4303, 77, 0, null);
		assertEquals(1, Game.heard(U + "4308,77,0,"));
		send(4304, 9, 3, null);
		assertEquals(1, Game.heard(U + "4309,4,"));
		assertEquals(1, Game.heard(U + "4310,4,1,"));
		assertEquals(1, uploads("word_video_start"));
		assertEquals(1, uploads("word_video_level"));
		// none is ready now: 4303 preloads and the answer comes when it has loaded
		int ready = Game.heard(U + "4308,4,");
		send(4303, 77, 0, null);
		assertEquals(1, Game.heard(U + "4308,77,"));
		assertEquals(ready + 1, Game.heard(U + "4308,4,"));
	}

	@Test
	public void failedVideoLoadIsRetriedThreeTimes() {
		// An empty id for source 4 makes its load fail; within a second Unity hears three 4311
		// failures, and a play request then reports source 5.
		prefs().edit().putString("video_id_prefix4", "").commit();
		start();
		Game.idle(1000);
		assertEquals(3, Game.heard(U + "4311,0,0,"));
		send(4304, 1, 0, null);
		assertEquals(1, Game.heard(U + "4309,5,"));
	}

	@Test
	public void noNetworkAlertWhenNoVideoIsReady() {
		prefs().edit().putString("video_choices", "7").commit();
		start();
		// With no active network and no video ready, the play request becomes a toast, and Unity
		// hears no 4309.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(4304, 1, 0, null);
		assertEquals(a.getString(R.string.connect_network_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Game.heard(U + "4309,"));
	}

	@Test
	public void adCommandsSwitchToastAndSdkLog() {
		start();
		// Code 15 carries a text command; arg1 1 switches the ad toast on and 0 switches it off.
		send(15, 1, 0, "switch_ad_toast");
		assertTrue(AdManager.adToastEnabled);
		AdSdkApi.setNextAd(7006, AdSdkApi.FACEBOOK_INTERSTITIAL);
		send(4300, 7006, 0, null);
		send(4301, 7006, 0, null);
		assertEquals("showAd: facebook", ShadowToast.getTextOfLatestToast());
		closeDialog();
		send(15, 0, 0, "switch_ad_toast");
		assertFalse(AdManager.adToastEnabled);
		int toasts = ShadowToast.shownToastCount();
		AdSdkApi.setNextAd(7006, AdSdkApi.FACEBOOK_INTERSTITIAL);
		send(4300, 7006, 0, null);
		send(4301, 7006, 0, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		AdSdkApi.enableLog = false;
		// The enable_sdk_log command turns the SDK log flag on even with arg1 0.
		send(15, 0, 0, "enable_sdk_log:Ad_SDK");
		assertTrue(AdSdkApi.enableLog);
	}

	@Test
	public void commerceParamsAnswerFromResourcesAndKeepInstallTime() throws Exception {
		start();
		AbsClientParams p = AdSdkApi.clientParams;
		assertEquals(a.getString(R.string.cfg_commerce_cid), p.getCid());
		assertEquals(a.getString(R.string.cfg_commerce_entrance_id), p.getEntranceId());
		// The install time is read once and kept: two reads 5 ms apart give the same value.
		long t = p.getInstalledTime();
		Thread.sleep(5);
		assertEquals(t, p.getInstalledTime());
	}

	@Test
	public void moduleRules() {
		start();
		// a failed load (-3) is not retried
		AdSdkApi.setNextAd(7004, AdSdkApi.FAIL);
		send(4300, 7004, 0, null);
		Game.idle(30000);
		assertEquals(1, requests(7004));
		assertEquals(0, Game.heard(U + "4305,7004,"));
		// an interstitial naming itself next reloads itself when closed
		AdSdkApi.setNextAd(7001, 2);
		send(4300, 7001, 0, null);
		send(4301, 7001, 7001, null);
		closeDialog();
		assertEquals(2, requests(7001));
		// 6415 is shown at most once a minute
		send(4301, 6415, 0, null);
		send(4301, 6415, 0, null);
		assertEquals(0, banners().getChildCount());
		// Two 4301 calls in a row leave the container empty; moving lastRequestTime back by 60000
		// ms lets the next one show.
		AdManager.getInstance(a).lastRequestTime -= 60000;
		send(4301, 6415, 0, null);
		assertEquals(1, banners().getChildCount());
	}
}
