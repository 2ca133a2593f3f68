/*
 * Exercises the purchase flow between Unity messages and the Play billing service.
 * startWithService installs the com.android.vending package, binds its InAppBillingService to
 * PlayStoreBillingStandIn, and waits until all 11 product states have reached Unity. Without that
 * service, the game sends the states stored in 900913.dat instead. The static lists of
 * PlayStoreBillingStandIn record owned purchases, requested SKUs and consumed tokens, and they are
 * emptied before each test.
 */
package com.sellelia.word.friends.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.InAppCommandHandler;
import com.sellelia.word.friends.R;
import com.sellelia.word.friends.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String COINS = "com.wordgame.crossword.friend_coins_400.pack";
	/**
	 * Prefix of the per-product state sent to Unity, followed by the product index, an owned flag
	 * of 0 or 1, and the SKU.
	 */
	static final String H = "BillingManager|HandleMessage|4005,";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		PlayStoreBillingStandIn.ownedPurchases.clear();
		PlayStoreBillingStandIn.requestedSkus.clear();
		PlayStoreBillingStandIn.consumedTokens.clear();
	}

	private UnityPlayerActivity startWithService() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingStandIn(app));
		UnityPlayerActivity a = Game.start();
		// The inventory arrives after the service connects off the main thread, so this polls for
		// up to about 5 s for all eleven messages.
		for (int i = 0; i < 250 && Game.heard(H) < 11; i++) {
			Thread.sleep(20);
			Game.idle(0);
		}
		assertEquals(11, Game.heard(H));
		return a;
	}

	@Test
	public void inventoryAtStartReportsEveryProduct() throws Exception {
		startWithService();
		for (int i = 0; i < 11; i++) {
			assertEquals(1, Game.heard(H + i + ",0," + WordInfo.getWord(i)));
		}
		assertTrue(new File(app.getFilesDir(), "900913.dat").exists());
	}

	@Test
	public void withoutBillingServiceStoredStatesAreSentAfter10s() throws Exception {
		// A stored true state for removeads, with no service bound, is sent only after 10 s:
		// nothing at 9.9 s, all eleven states at 10 s, with index 1 owned and the coins pack not.
		FileWriter w = new FileWriter(new File(app.getFilesDir(), "900913.dat"));
		w.write("com.wordgame.crossword.friend_removeads.pack=true\n");
		w.close();
		Game.start();
		Game.idle(9900);
		assertEquals(0, Game.heard(H));
		Game.idle(100);
		assertEquals(11, Game.heard(H));
		assertEquals(1, Game.heard(H + "1,1,com.wordgame.crossword.friend_removeads.pack"));
		assertEquals(1, Game.heard(H + "2,0," + COINS));
	}

	@Test
	public void purchaseWithoutPlayStoreShowsPayFailDialog() {
		Game.start();
		Game.send(4004, 0, 0, COINS);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(app.getString(R.string.pay_fail_dialog_title), shadowOf(d).getTitle().toString());
		assertEquals(app.getString(R.string.pay_fail_dialog_content), shadowOf(d).getMessage().toString());
		assertEquals(app.getString(R.string.pay_fail_dialog_button_ok),
				d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(PlayStoreBillingStandIn.requestedSkus.isEmpty());
	}

	@Test
	public void cancelledPurchaseEndsUnpaid() throws Exception {
		UnityPlayerActivity a = startWithService();
		Game.send(4004, 0, 0, COINS);
		assertEquals(COINS, PlayStoreBillingStandIn.requestedSkus.get(0));
		// The purchase launches an intent sender with request code 10001, and the result is fed
		// back under that code.
		assertEquals(10001, shadowOf(a).getLastIntentSenderRequest().requestCode);
		UnityPlayer.messages.clear();
		// After cancelling, asking 4006 for index 2 reports the coins pack as unowned, and no j005
		// upload is made.
		shadowOf(a).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		Game.idle(0);
		Game.send(4006, 2, 0, null);
		assertEquals(1, Game.heard(H));
		assertEquals(1, Game.heard(H + "2,0," + COINS));
		assertFalse(StatisticsManager.uploads.toString().contains("j005"));
	}

	@Test
	public void buyResultWithBadSignatureIsNotAccepted() throws Exception {
		// The HTTP proxy points at a port that has just been closed, so any plain http request
		// made during the check cannot connect; the result with the given signature is then not
		// accepted.
		ServerSocket none = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + none.getLocalPort());
		none.close();
		try {
			UnityPlayerActivity a = startWithService();
			Game.send(4004, 0, 0, COINS);
			UnityPlayer.messages.clear();
			shadowOf(a).callOnActivityResult(10001, Activity.RESULT_OK, new Intent()
					.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + COINS + "\",\"purchaseToken\":\"t\"}")
					.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
			Game.idle(0);
			Game.send(4006, 2, 0, null);
			assertEquals(1, Game.heard(H + "2,0," + COINS));
			assertFalse(StatisticsManager.uploads.toString().contains("j005"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void cancelIapConsumesNothingWhosePurchaseCheckFails() throws Exception {
		PlayStoreBillingStandIn.ownedPurchases.add(new String[] {
				"{\"productId\":\"" + COINS + "\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl"});
		UnityPlayerActivity a = startWithService();
		assertEquals(1, Game.heard(H + "2,0," + COINS));
		// Both cancel_iap forms return true, even though nothing is consumed afterwards.
		assertTrue(new InAppCommandHandler().handle(a, "cancel_iap:coins_400.pack", 0));
		assertTrue(new InAppCommandHandler().handle(a, "cancel_iap:", 0));
		Game.send(4012, 0, 0, COINS);
		// The consume work runs off the main thread; 200 ms plus an idle gives it time before the
		// test checks that the purchase whose check fails was kept.
		Thread.sleep(200);
		Game.idle(0);
		assertTrue(PlayStoreBillingStandIn.consumedTokens.isEmpty());
		assertEquals(1, PlayStoreBillingStandIn.ownedPurchases.size());
	}
}
