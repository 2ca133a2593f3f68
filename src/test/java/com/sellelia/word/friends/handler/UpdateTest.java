/*
 * Robolectric tests of the game's version handling, driven through the Game helper. Game.start
 * records the installed version (37) in the app.config properties file. Message 4400 makes a
 * version request to the HTTP handler given to Game.serve, and any alert reaches Unity as a
 * message starting with H. Message 4403 starts an activity for a web or store URL. After each
 * test, stop() calls Game.stopServing.
 */
package com.sellelia.word.friends.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sellelia.word.friends.Game;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Start of each version-check message sent to Unity; the action (0 or 1) and the reply JSON
	 * follow it, as in H + "0,{...}".
	 */
	static final String H = "Game|HandleMessage|4402,37,";
	final Application app = RuntimeEnvironment.getApplication();
	final File config = new File(app.getFilesDir(), "app.config");
	@After
	public void stop() {
		Game.stopServing();
	}

	/**
	 * Reads back what Game.start wrote; FileReader throws if the file was never written.
	 */
	private Properties stored() throws Exception {
		Properties p = new Properties();
		FileReader r = new FileReader(config);
		p.load(r);
		r.close();
		return p;
	}

	/**
	 * Seeds the config with the given version, last_version 20 and update_alert_time 99 before
	 * starting, so the test can see which values start rewrites.
	 */
	private Properties startWith(String version) throws Exception {
		FileWriter w = new FileWriter(config);
		w.write("version=" + version + "\nlast_version=20\nupdate_alert_time=99\n");
		w.close();
		Game.start();
		return stored();
	}

	@Test
	public void firstRunStoresVersion() throws Exception {
		// No config is written first, so start records the running version as both version and
		// last_version and stamps a positive create_time.
		Game.start();
		Properties p = stored();
		assertEquals("37", p.getProperty("version"));
		assertEquals("37", p.getProperty("last_version"));
		assertTrue(Long.parseLong(p.getProperty("create_time")) > 0);
	}

	@Test
	public void onlyHigherVersionIsRecorded() throws Exception {
		// Stored 30 is below 37, so version becomes 37, the old 30 moves to last_version and the
		// alert time resets to 0.
		Properties p = startWith("30");
		assertEquals("37", p.getProperty("version"));
		assertEquals("30", p.getProperty("last_version"));
		assertEquals("0", p.getProperty("update_alert_time"));
		// Stored 40 is above 37, so nothing is rewritten and 40, 20 and 99 survive.
		p = startWith("40");
		assertEquals("40", p.getProperty("version"));
		assertEquals("20", p.getProperty("last_version"));
		assertEquals("99", p.getProperty("update_alert_time"));
	}

	/**
	 * Sends check 4400 with the given action, then polls up to 250 times 20 ms (5 s), letting Game
	 * run pending work, until a new request has reached the server and heard(H) is at least heard.
	 * The extra 100 ms and idle give a late, unexpected alert time to arrive, so the final
	 * equality also proves no extra alert came. A timeout does not fail inside the loop; the
	 * assertion reports it.
	 */
	private void ask(int action, int heard, List<String> got) throws Exception {
		int n = got.size();
		Game.send(4400, 0, action, null);
		for (int i = 0; i < 250 && (got.size() == n || Game.heard(H) < heard); i++) {
			Thread.sleep(20);
			Game.idle(0);
		}
		Thread.sleep(100);
		Game.idle(0);
		assertEquals(heard, Game.heard(H));
	}

	@Test
	public void versionCheckAlertsOncePerDayUnlessAsked() throws Exception {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		final String[] reply = new String[1];
		// Records each request URI and answers 200 with the current reply[0]; reply is a
		// one-element array so the lambda sees the later changes.
		Game.serve(x -> {
			got.add(x.getRequestURI().toString());
			byte[] b = reply[0].getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		Game.start();
		reply[0] = "{\"version_number\":37}";
		// The server reports 37, the installed version, so no alert.
		ask(0, 0, got);
		assertEquals("http://version.api.example/api/v1/product/versions?product_id=1400&channel=200"
				+ "&version_number=37&country=US&lang=en", got.get(0));
		reply[0] = "{\"version_number\":38}";
		// 38 is newer, so one alert with action 0 and the raw reply.
		ask(0, 1, got);
		assertEquals(H + "0,{\"version_number\":38}", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		// Same newer version again: a request is made but no second alert.
		ask(0, 1, got);
		reply[0] = "{\"url\":\"u\"}";
		// Action 1 brings an alert even after the earlier one, and its JSON is the reply with the
		// installed version_name and version_number added.
		ask(1, 2, got);
		assertTrue(UnityPlayer.messages.contains(H + "1,{\"url\":\"u\",\"version_name\":\"1.0.37\",\"version_number\":37}"));
	}

	@Test
	public void updateOpensStore() {
		Game.start();
		// The started intent carries the URL and only FLAG_ACTIVITY_NEW_TASK.
		Game.send(4403, 0, 0, "https://example.com/app");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals("https://example.com/app", i.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
		PackageInfo market = new PackageInfo();
		market.packageName = "com.android.vending";
		// Once com.android.vending is installed, a market URL is sent to that package.
		shadowOf(app.getPackageManager()).installPackage(market);
		Game.send(4403, 0, 0, "market://details?id=com.wordgame.crossword.friend");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", i.getPackage());
		assertEquals("market://details?id=com.wordgame.crossword.friend", i.getDataString());
	}
}
