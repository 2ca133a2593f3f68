/*
 * Checks how the application asks for A/B test configurations at start and what it keeps. Replies
 * for the keys 376, 178 and 385 are set once through a_2.setReply, each request is logged in
 * a_2.requests as "key|status", and the stored preferences and statistics uploads are read back.
 * Requests run off the main thread, so await polls for up to about 5 s and then runs whatever was
 * posted.
 */
package com.sellelia.word.friends.d;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.sellelia.word.friends.Game;
import com.sellelia.word.friends.GameApplication;
import com.tortetix.abtestcenter.a_2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AbTestTest {
	/**
	 * Builds a reply with status 200, the given abtest id and the cfgs array; the JSON uses single
	 * quotes throughout.
	 */
	private static String ok(int id, String cfgs) {
		return "{'status':200,'datas':{'infos':{'abtest_id':" + id + ",'cfgs':[" + cfgs + "]}}}";
	}

	@BeforeClass
	public static void replies() {
		a_2.setReply(376, ok(7, "{'video_source':'fb','video_id':'v1'},{'video_id':'x'},{'video_source':'ad','video_id':'v2'}"));
		a_2.setReply(178, ok(9, "{'sort1':'a','sort2':'b','sort4':'d'}"));
		a_2.setReply(385, "{'status':503}");
		a_2.requests.clear();
	}

	@AfterClass
	public static void reset() {
		for (int sid : new int[]{376, 178, 385}) {
			a_2.setReply(sid, null);
		}
	}

	@After
	public void clear() {
		a_2.requests.clear();
	}

	private static int asked(String r) {
		return Collections.frequency(new ArrayList<>(a_2.requests), r);
	}

	private static void await(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 250 && !c.getAsBoolean(); i++) {
			Thread.sleep(20);
			Game.idle(0);
		}
		assertTrue(c.getAsBoolean());
		Game.idle(0);
	}

	@Test
	public void startStoresVideoConfigsAndSendsBasicInfo() throws Exception {
		Game.start();
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		SharedPreferences p = app.getSharedPreferences("WordPuzzle", 0);
		await(() -> asked("385|200") == 1);
		a_2.requests.clear();
		StatisticsManager.uploads.clear();
		// retryCount is static in AbTestManager, so it is zeroed by reflection before four
		// onCreate calls; those ask 385 four times but 178 only three times.
		Field tries = AbTestManager.class.getDeclaredField("retryCount");
		tries.setAccessible(true);
		tries.setInt(null, 0); // a new process
		for (int i = 0; i < 4; i++) {
			app.onCreate();
		}
		await(() -> asked("385|200") == 4);
		assertEquals(3, asked("178|200"));
		// Of the 376 cfgs, only the entries that have a video_source are stored under
		// video_id_prefix plus that source, and the entry with only an id is skipped.
		assertEquals("v1", p.getString("video_id_prefixfb", null));
		assertEquals("v2", p.getString("video_id_prefixad", null));
		// sort1 and sort2 from the 178 reply give "a,b"; sort4 does not appear.
		assertEquals("a,b", p.getString("video_choices", null));
		assertEquals(9, p.getInt("abtest_id", 0));
		assertTrue(StatisticsManager.uploads.toString().contains("200||false||false||7||"));
	}

	@Test
	public void otherStatusIsAskedAgainAfter70s() throws Exception {
		Game.start();
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("WordPuzzle", 0);
		await(() -> asked("385|200") == 1);
		// After the 503 reply, the config is asked for again 70 s later: at 69 s nothing has
		// changed, and at 70 s the time_split value 45 is stored as bot_banner_reload_delay.
		a_2.setReply(385, ok(0, "{'time_split':45}"));
		Game.idle(69000);
		assertEquals(1, asked("385|200"));
		assertEquals(-1, p.getInt("bot_banner_reload_delay", -1));
		Game.idle(1000);
		assertEquals(2, asked("385|200"));
		assertEquals(45, p.getInt("bot_banner_reload_delay", -1));
	}

	@Test
	public void replyThatIsNotAJsonObjectIsDropped() throws Exception {
		Game.start();
		await(() -> asked("385|200") == 1);
		a_2.requests.clear();
		// A plain-text reply is asked for once and dropped, with no retry and with the start still
		// completing.
		a_2.setReply(376, "Service Unavailable");
		try {
			RuntimeEnvironment.getApplication().onCreate();
			await(() -> asked("385|200") == 1);
		} finally {
			a_2.setReply(376, null);
		}
		assertEquals(1, asked("376|200"));
	}
}
