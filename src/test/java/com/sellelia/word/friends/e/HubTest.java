/*
 * Covers the message hub in package e: how ModuleManager routes message codes to attached
 * FeatureBase handlers, how LocalStore saves values and reports its state, and how HttpRequester
 * fetches URLs and replies. Each recorder appends what it receives to the shared got list, so
 * assertions compare the full order of deliveries. Work done on other threads is awaited by
 * polling for up to about 5 s.
 */
package com.sellelia.word.friends.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.ad.AdManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
	private final List<String> got = Collections.synchronizedList(new ArrayList<String>());

	private FeatureBase rec(final String name) {
		return new FeatureBase() {
			@Override
			public boolean handleMessage(Activity a, Message m) {
				// Records the name, what and arg1, and adds arg2 and the text only when obj is a
				// String.
				got.add(name + m.what + "/" + m.arg1 + (m.obj instanceof String ? "/" + m.arg2 + "/" + m.obj : ""));
				return true;
			}
		};
	}

	private AdEventHandler recorder() {
		// The range 0 to 0 contains no code, so every code is out of range and, as the first test
		// shows, still reaches this handler.
		ModuleManager m = new ModuleManager(null, null);
		m.attach(rec(""), 0, 0);
		return new AdEventHandler(m);
	}

	private void await(int n) throws InterruptedException {
		for (int i = 0; i < 250 && got.size() < n; i++) {
			Thread.sleep(20);
			Game.idle(0);
		}
	}

	private static String createTime() throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.config"));
		p.load(in);
		in.close();
		return p.getProperty("create_time");
	}

	@Test
	public void inRangeCodesGoToTheirFeatureAloneOthersToAll() {
		Game.start();
		Game.send(15, 1, 0, "switch_ad_toast");
		assertTrue(AdManager.adToastEnabled);
		assertEquals(1, Game.heard("Main|HandleAppMessage|4104,1,0,switch_ad_toast"));
		ModuleManager m = new ModuleManager(null, null);
		// Ranges include the start and exclude the end: 20 and 29 go only to b, while 30 lies
		// outside both and goes to both in attach order; after detachAll, 15 reaches no one.
		m.attach(rec("a"), 10, 20);
		m.attach(rec("b"), 20, 30);
		for (int what : new int[] {10, 19, 20, 29, 30}) {
			m.handleMessage(Message.obtain(null, what));
		}
		m.detachAll();
		m.handleMessage(Message.obtain(null, 15));
		assertEquals("[a10/0, a19/0, b20/0, b29/0, a30/0, b30/0]", got.toString());
	}

	@Test
	public void localStoreTellsItsStateAndKeepsSavedValues() throws Exception {
		Game.start();
		String created = createTime();
		assertNotNull(created);
		// A second start leaves create_time in app.config unchanged.
		Game.start();
		assertEquals(created, createTime());

		Context c = RuntimeEnvironment.getApplication();
		AdEventHandler h = recorder();
		LocalStore s = new LocalStore(c, h, "t.dat", "sub", 7);
		s.putLong("l", 1L << 40);
		s.putInt("i", -5);
		s.setPurchased("sku", true);
		s.save();
		LocalStore r = new LocalStore(c, h, "t.dat", "sub", 7);
		// A directory named bad cannot be read as a file; its store reports state 2 with its
		// number 8, while arg2 of the other reports is the 7 given to the t.dat stores.
		new File(c.getFilesDir(), "bad").mkdirs();
		new LocalStore(c, h, "bad", "", 8);
		Game.idle(0);
		assertEquals("[3/7, 1/7, 1/7, 2/8]", got.toString());
		assertEquals(1L << 40, r.getLong("l"));
		assertEquals(-5, r.getInt("i"));
		// A missing key reads as 0.
		assertEquals(0, r.getInt("none"));
		assertTrue(r.isPurchased("sku") && !r.isPurchased("other"));
	}

	@Test
	public void requesterBuildsUrlsAndRepliesWithBodyOrFailure() throws Exception {
		// Names and values are percent-encoded as UTF-8, with a space as %20 rather than +.
		assertEquals("http://h/p?a%20b=x%26y&n=%C3%A9",
				HttpRequester.buildUrl("http://h/p", new String[] {"a b", "x&y", "n", "\u00e9"}));
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		Game.serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange x) throws java.io.IOException {
				Scanner in = new Scanner(x.getRequestBody()).useDelimiter("\\A");
				seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + (in.hasNext() ? in.next() : ""));
				byte[] out = "ok".getBytes();
				x.sendResponseHeaders(x.getRequestURI().getPath().equals("/bad") ? 500 : 200, out.length);
				x.getResponseBody().write(out);
				x.close();
			}
		});
		try {
			HttpRequester r = new HttpRequester(recorder());
			// With the first flag false the request is still made but nothing is reported; with it
			// true the recorder gets arg1 1 and the body on success, or arg1 0 and an empty text
			// on the 500 from /bad, and the last argument comes back as arg2.
			r.request("http://svc.example/quiet", false, false, 49, 0);
			r.request("http://svc.example/get?q=1", true, false, 50, 9);
			await(1);
			r.request("http://svc.example/bad", true, false, 51, 8);
			await(2);
			// With the second flag true the request is a POST, and the server sees the query part
			// as the body, k=v%20w, with no query left on the URI.
			r.request(HttpRequester.buildUrl("http://svc.example/post", new String[] {"k", "v w"}), true, true, 52, 7);
			await(3);
			// The extra wait lets a late report from the quiet request show up in got before the
			// exact list is compared.
			Thread.sleep(100);
			Game.idle(0);
			assertEquals("[50/1/9/ok, 51/0/8/, 52/1/7/ok]", got.toString());
			assertTrue(seen.contains("GET http://svc.example/quiet "));
			assertTrue(seen.contains("POST http://svc.example/post k=v%20w"));
		} finally {
			Game.stopServing();
		}
	}
}
