/*
 * Checks the game's start-up under Robolectric: the splash screen, the commands Unity sends right
 * after launch, and the pause and resume cycle that tells Unity the time and uploads play
 * statistics. Each test calls start(), which clears PlaytimeHandler.openId and then relaunches
 * through Game.start, so an earlier activity leaves no state behind. Results are read back from
 * the messages Unity heard and from the strings StatisticsManager uploaded.
 */
package com.sellelia.word.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.sellelia.word.friends.handler.PlaytimeHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sellelia.word.friends.handler")
public class StartTest {
	/**
	 * Prefix of the statistics upload made on entering the game; both tests count it to see how
	 * many sessions have begun.
	 */
	private static final String ENTER = "1057||||word_enter||";

	private static UnityPlayerActivity start() {
		PlaytimeHandler.openId = null;
		return Game.start();
	}

	/**
	 * Draws the splash clip onto an 800x800 bitmap and keeps the right edge of the first clipRect
	 * call, which is how far the progress fill reaches; -1 means the view never clipped.
	 */
	private static int clipRight(View clip) {
		final int[] right = {-1};
		clip.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean clipRect(int l, int t, int r, int b) {
				if (right[0] < 0) right[0] = r;
				return super.clipRect(l, t, r, b);
			}
		});
		return right[0];
	}

	private static long heardAt(int what) {
		long t = -1;
		// Copies the list before scanning so that a message added on another thread cannot break
		// the loop; the last matching message wins, and its final comma-separated field is read as
		// the time it carries.
		for (String m : UnityPlayer.messages.toArray(new String[0])) {
			if (m.startsWith("Main|HandleAppMessage|" + what + ",0,0,")) t = Long.parseLong(m.substring(m.lastIndexOf(',') + 1));
		}
		return t;
	}

	private static int uploads(String s) {
		int n = 0;
		for (String u : StatisticsManager.uploads.toArray(new String[0])) {
			if (u.startsWith(s)) n++;
		}
		return n;
	}

	@Test
	public void startShowsSplashAttachesFeaturesAndSplashFinishes() {
		UnityPlayerActivity a = start();
		assertNotNull(a.findViewById(R.id.banner_container));
		View clip = a.findViewById(R.id.splash_clip);
		ImageView bar = (ImageView) a.findViewById(R.id.splash_progress_bar);
		Game.send(4303, 7, 0, null);
		assertEquals(1, Game.heard("AdManager|HandleMessage|4308,7,0,"));
		Game.send(4110, 0, 0, null);
		assertEquals("market://details?id=" + a.getPackageName(),
				shadowOf(a).getNextStartedActivity().getDataString());
		Game.send(4403, 0, 0, "market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, uploads(ENTER));
		Game.idle(10000);
		assertTrue(Game.heard("BillingManager|HandleMessage|4005,") > 0);

		int full = bar.getDrawable().getBounds().right;
		// Before any duration is set, the fill must be narrower than the full bar.
		assertTrue(full > 0 && clipRight(clip) < full);
		// With a 2 s duration the fill is still short after 1000 ms, and it spans the whole bar
		// after 2100 ms in total.
		UnityPlayerActivity.setSplashDuration(2f);
		Game.idle(1000);
		assertTrue(clipRight(clip) < full);
		Game.idle(1100);
		assertEquals(full, clipRight(clip));
		UnityPlayerActivity.hideSplash();
		Game.idle(0);
		assertNull(a.findViewById(R.id.splash_clip));
	}

	@Test
	public void pauseAndResumeTellUnityAndUploadPlaytime() throws Exception {
		start();
		assertTrue(heardAt(13) > 0);
		assertEquals(1, uploads(ENTER));
		// openId is set off the main thread, so this polls up to 250 times at 20 ms, about 5 s,
		// running posted work between tries.
		for (int i = 0; i < 250 && PlaytimeHandler.openId == null; i++) {
			Thread.sleep(20);
			Game.idle(0);
		}
		assertNotNull(PlaytimeHandler.openId);
		Game.idle(95400);
		long t = SystemClock.uptimeMillis();
		Game.controller.pause();
		Game.idle(0);
		// Pausing reports the current uptime to Unity as message 12.
		assertEquals(t, heardAt(12));
		// A 300000 ms pause does not end the session, but the later 600001 ms pause does: the 95.4
		// s and 10 s of play add up to the 105 in the quit upload, and resume reports 13 and
		// counts a second word_enter.
		Game.idle(300000);
		Game.controller.resume();
		Game.idle(10000);
		Game.controller.pause();
		Game.idle(600001);
		t = SystemClock.uptimeMillis();
		Game.controller.resume();
		Game.idle(0);
		assertEquals(t, heardAt(13));
		assertEquals(1, uploads("1057||105||word_quit||"));
		assertEquals(2, uploads(ENTER));
		Game.idle(10000);
		Game.controller.pause();
		Game.idle(50000);
		// Destroying after 10 s of play ends that session with a quit upload of 10; controller is
		// cleared so that a later Game.start does not try to destroy it again.
		Game.controller.stop().destroy();
		Game.controller = null;
		assertEquals(1, uploads("1057||10||word_quit||"));
	}
}
