/*
 * Checks that the splash layout's bottom padding scales with the view's height and that the clip
 * child ends where that padding starts.
 */
package com.sellelia.word.friends.ui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.sellelia.word.friends.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaledFrameLayoutTest {
	/**
	 * Exact specs force the size to w by h; layout then places the children so getBottom is
	 * meaningful.
	 */
	private static void measure(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void splashPaddingScalesFromDesignSize() {
		View splash = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.splash, null);
		View clip = splash.findViewById(R.id.splash_clip);
		measure(splash, 540, 960);
		// 120 at height 960; clip bottom 840 = 960 - 120.
		assertEquals(120, splash.getPaddingBottom());
		assertEquals(0, splash.getPaddingLeft() + splash.getPaddingTop() + splash.getPaddingRight());
		assertEquals(840, clip.getBottom());
		measure(splash, 960, 540);
		// 120 × 540 / 960 = 67.5, truncated to 67; clip bottom 473 = 540 - 67.
		assertEquals(67, splash.getPaddingBottom());
		assertEquals(473, clip.getBottom());
	}
}
