/*
 * Tests StatisticsUploader's record strings, read back from StatisticsManager.uploads in call
 * order, and the promotional gift config message sent to Unity. Each test makes a fresh uploader
 * over the activity returned by Game.start.
 */
package com.sellelia.word.friends.statistics;

import static org.junit.Assert.*;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.UnityPlayerActivity;
import com.sellelia.word.friends.promotional.PromotionalGiftConfig;
import com.tortetix.services.conf.ConfigurationApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private final List<String> up = StatisticsManager.uploads;

	/**
	 * resetInstance drops the previous test's singleton; up is cleared after getInstance so
	 * records made during startup don't shift the indexes the tests check.
	 */
	private StatisticsUploader start() {
		StatisticsUploader.resetInstance();
		StatisticsUploader u = StatisticsUploader.getInstance(Game.start());
		up.clear();
		return u;
	}

	@Test
	public void upload101And103Records() {
		StatisticsUploader u = start();
		u.upload101Statistics("m", "r", "a", 3, true);
		u.upload101Statistics("m", "r", "a", 12, false);
		u.upload103Statistics("m", "p", 4);
		u.upload103Statistics("m", "p");
		u.upload103Statistics("m", "p", "a");
		u.upload103Statistics("m", "p", 11, "a");
		// Records are "||"-joined: 1055 or 1057, the second argument, the first, 1 or 0 from the
		// boolean (always 1 for 103), the optional text, the optional number, then empty fields.
		// An omitted argument leaves its field empty, e.g. ("m","p",4) gives
		// "1057||p||m||1||||4||||||".
		assertEquals(Arrays.asList("1055||r||m||1||a||3||||||", "1055||r||m||0||a||12||||||", "1057||p||m||1||||4||||||",
				"1057||p||m||1||||||||||", "1057||p||m||1||a||||||||", "1057||p||m||1||a||11||||||"), up);
	}

	@Test
	public void upload59AndBasicInfoRecords() throws Exception {
		StatisticsUploader u = start();
		// With UTC as the default, the GMT+8 parse below shows the time field does not follow the
		// default zone; the next assertion checks upload59 leaves the default unchanged.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		u.upload59Statistics("pl", "ty", "ac", "co");
		assertEquals("UTC", TimeZone.getDefault().getID());
		// Limit -1 keeps trailing empty fields, which the count of 18 includes.
		String[] f = up.get(0).split("\\|\\|", -1);
		assertEquals(18, f.length);
		assertEquals("59,1056,pl,ty,ac,200,37,1.0.37,co", String.join(",", f[0], f[3], f[4], f[5], f[6], f[8], f[9], f[10], f[13]));
		assertTrue(f[2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		d.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		assertTrue(Math.abs(d.parse(f[2]).getTime() - System.currentTimeMillis()) < 120000);
		u.uploadBasicInfo(false, 5);
		u.uploadBasicInfo(true, 5);
		u.uploadBasicInfoWithLauncher(true, 6, true);
		String end = "||en||com.example.launcher";
		// upLoadBasicInfoStaticData joins product id, two flags, the day, newUser and the rest. A
		// first argument of false gives newUser true and true gives false, as records 1 and 2
		// show.
		assertTrue(up.get(1).startsWith("200||false||false||5||true||") && up.get(1).endsWith(end));
		assertTrue(up.get(2).startsWith("200||false||false||5||false||"));
		assertTrue(up.get(3).startsWith("200||false||false||6||true||") && up.get(3).endsWith(end));
		assertEquals(100, Game.controller.get().getSharedPreferences("WordPuzzle", 0).getLong("godaemon_trigger_time", 0));
	}

	@Test
	public void promotionalGiftConfigReachesUnity() {
		UnityPlayerActivity a = Game.start();
		ConfigurationApi.setConfiguration("gift", "3,99");
		PromotionalGiftConfig.getPromotionalGiftConfig(a, "gift");
		PromotionalGiftConfig.getPromotionalGiftConfig(a, "none");
		// Lets Game handle pending work before the messages are counted.
		Game.idle(0);
		// Clears the value set above so it does not outlast this test.
		ConfigurationApi.setConfiguration("gift", null);
		// The unset "none" key gives a message with nothing after the last bar; "gift" gives the
		// key, then its value.
		assertEquals(1, Game.heard("Main|OnGetPromotionalGiftConfig|"));
		assertEquals(1, Game.heard("Main|OnGetPromotionalGiftConfig|gift,3,99"));
	}
}
