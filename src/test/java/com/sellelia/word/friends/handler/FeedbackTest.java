/*
 * Tests the support dialog, the feedback upload, the rating link, redeem codes and the share
 * result that Unity can trigger. openDialog starts the game and sends 4102. ok types a line into
 * the dialog's text field, presses the positive button and reports whether the dialog stayed open,
 * which it does when the line is rejected. Tests that need a server answer through Game.serve, and
 * stop() removes the server and its proxy settings after each test.
 */
package com.sellelia.word.friends.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.R;
import com.sellelia.word.friends.e.AdEventHandler;
import com.tortetix.gamesdk.GameSdkApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * Prefix of replies to Unity for support commands; the parsed argument, 0 and the command name
	 * follow.
	 */
	static final String MAIN = "Main|HandleAppMessage|4104,";
	static final String REDEEM = "SupportDialog|OnRedeemCodeChecked|4113,";
	@After
	public void stop() {
		Game.stopServing();
	}

	private AlertDialog openDialog() {
		Game.start();
		Game.send(4102, 0, 0, null);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private boolean ok(AlertDialog d, String line) {
		((AutoCompleteTextView) d.findViewById(R.id.gf_text)).setText(line);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(0);
		return d.isShowing();
	}

	@Test
	public void supportDialogOffersCommandsAndRunsOne() {
		AlertDialog d = openDialog();
		assertTrue(d.isShowing());
		ListAdapter a = ((AutoCompleteTextView) d.findViewById(R.id.gf_text)).getAdapter();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			items.add(a.getItem(i));
		}
		// Suggested commands end with a space so that an argument can be typed straight after
		// them.
		assertTrue(items.contains("set_coin ") && items.contains("switch_fast_finish_level "));
		assertTrue(items.toString().contains("cancel_iap:"));
		// A valid line closes the dialog and sends set_coin to Unity with 500 as arg1.
		assertFalse(ok(d, "set_coin 500"));
		assertEquals(1, Game.heard(MAIN + "500,0,set_coin"));
	}

	@Test
	public void supportDialogRejectsBadLinesAndStaysOpen() {
		AlertDialog d = openDialog();
		int toasts = ShadowToast.shownToastCount();
		// Blank input keeps the dialog open without a toast; each bad command keeps it open with a
		// toast saying why, and nothing reaches Unity.
		assertTrue(ok(d, "   "));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(ok(d, "set_coin lots"));
		assertEquals("Cannot parse \"lots\".", ShadowToast.getTextOfLatestToast());
		assertTrue(ok(d, "switch_fast_finish_level 2"));
		assertEquals("\"switch_fast_finish_level\" needs argument 0 or 1 following.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(ok(d, "add_gems 5"));
		assertEquals("Cannot handle instruction \"add_gems\".", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Game.heard(MAIN));
	}

	@Test
	public void clearButtonEmptiesText() {
		AlertDialog d = openDialog();
		AutoCompleteTextView t = (AutoCompleteTextView) d.findViewById(R.id.gf_text);
		t.setText("set_level 3");
		d.findViewById(R.id.gf_clear).performClick();
		assertEquals("", t.getText().toString());
	}

	@Test
	public void feedbackGoesToServerWithDeviceReport() throws Exception {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		Game.serve(x -> {
			Scanner s = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
			got.add(x.getRequestMethod() + " " + x.getRequestURI().getPath() + "?"
					+ URLDecoder.decode(s.hasNext() ? s.next() : "", "UTF-8"));
			// A length of -1 sends no response body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		Game.start();
		Game.send(4111, 0, 0, "Hard & fun = 100%");
		// The upload runs off the main thread, so this polls for up to about 5 s until the server
		// has seen it.
		for (int i = 0; i < 250 && got.isEmpty(); i++) {
			Thread.sleep(20);
		}
		String r = got.get(0);
		assertTrue(r, r.startsWith("POST /userfeedback/interface/clientfeedback.jsp?pid=134&"));
		// The body is decoded before checking, so the detail text is compared as it was sent,
		// followed by the device report as newline-separated key=value lines.
		assertTrue(r, r.contains("&detail=Hard & fun = 100%&devinfo=\nNetwork="));
		assertTrue(r, r.contains("\nPackageName=com.wordgame.crossword.friend\n"));
	}

	@Test
	public void rateOpensStorePage() {
		Game.start();
		Game.send(4110, 0, 0, null);
		assertEquals("market://details?id=com.wordgame.crossword.friend",
				shadowOf(Game.controller.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void redeemCodeAnswersUnityOncePerRequest() {
		GameSdkApi.patches.clear();
		GameSdkApi.registerCode("GIFT-1", "coins_400");
		Game.start();
		Game.send(4112, 0, 0, "GIFT-1");
		assertEquals(1, Game.heard(REDEEM + "1,0,coins_400"));
		Game.send(4112, 0, 0, "NOPE");
		assertEquals(1, Game.heard(REDEEM + "0,0,NOPE"));
		// After a dispatch with no idle and another NOPE, three requests are recorded in patches,
		// GIFT-1 has been answered twice, and NOPE only once.
		AdEventHandler.dispatch(4112, 0, 0, "GIFT-1");
		Game.send(4112, 0, 0, "NOPE");
		assertEquals(3, GameSdkApi.patches.size());
		assertEquals(2, Game.heard(REDEEM + "1,0,coins_400"));
		assertEquals(1, Game.heard(REDEEM + "0,"));
	}

	@Test
	public void shareResultReachesUnity() {
		Game.start();
		// Code 15 with arg1 1 and the text facebook comes back to Unity as a 4104 message.
		Game.send(15, 1, 0, "facebook");
		assertEquals(1, Game.heard(MAIN + "1,0,facebook"));
	}
}
