/*
 * Overlays a full-screen splash layout on the activity and animates a progress bar from a Handler
 * loop that reposts itself every 16 ms. With no duration set, progress eases towards a random
 * ceiling in [0.7, 0.9). setDuration switches to a timed run from the current value to 1, after
 * which the loop stops. The Handler belongs to the thread that called show, and setDuration and
 * hide post their changes to it rather than writing fields directly.
 */
package com.sellelia.word.friends;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellelia.word.friends.ui.ClipLayout;

public class SplashScreen {
	Activity activity;
	Handler handler;
	View splashView;
	ClipLayout clipLayout;
	Drawable progressDrawable;
	Rect progressBounds;
	float targetProgress;
	long startTime;
	Runnable animator;
	
	float progress;
	float fromProgress;
	float toProgress;
	long animStart;
	long durationMs;
	
	public SplashScreen(Activity activity) {
		this.activity = activity;
	}
	
	public void show(int layoutID) {
		// A second show while the view exists does nothing; after hide clears splashView, show
		// inflates again.
		if (splashView == null) {
			splashView = activity.getLayoutInflater().inflate(layoutID, null);
			activity.addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			clipLayout = splashView.findViewById(R.id.splash_clip);
			ImageView progressBar = splashView.findViewById(R.id.splash_progress_bar);
			progressDrawable = progressBar.getDrawable();
			startTime = SystemClock.elapsedRealtime();
			targetProgress = (float) Math.random() * 0.2f + 0.7f;
			this.progress = 0f;
			handler = new Handler();
			animator = new Runnable() {
				public void run() {
					// Reaching 1 returns without reposting, which ends the loop.
					if (progress >= 1.0f) {
						return;
					}
					long curTime = SystemClock.elapsedRealtime();
					if (durationMs > 0) {
						// Example: durationMs 2000 with 500 ms elapsed gives scale 0.25, so from
						// 0.4 to 1 yields 0.55. lerp clamps scale, so progress is exactly 1 once
						// the time is up.
						float scale = (curTime - animStart) / (float) durationMs;
						progress = lerp(fromProgress, toProgress, scale);
					} else {
						// no fixed duration: creep towards the current target, which itself drifts towards targetProgress
						float oldProgress = progress;
						// Each frame closes 3.5% of the gap to toProgress. toProgress starts at 0,
						// so progress first stalls until the next check moves the goal.
						progress = lerp(progress, toProgress, 0.035f);
						if (progress - oldProgress <= 0.01f ||
								toProgress - progress < 0.01f) {
							// When progress stalls, the goal moves 10% of the way to
							// targetProgress, e.g. from 0 to 0.08 for a ceiling of 0.8.
							toProgress = lerp(toProgress, targetProgress, 0.1f);
						}
					}
					if (progressDrawable != null) {
						Rect bounds = progressDrawable.getBounds();
						// The full bounds are captured once, after layout gives the drawable a
						// width, because the else branch below shrinks the drawable's own bounds
						// every frame.
						if (bounds.width() > 0 && progressBounds == null) {
							progressBounds = new Rect(bounds);
						}
						if (progressBounds != null) {
							// Example: left 0, right 400 and progress 0.5 give a right edge of
							// 200.
							int rightBound = (int) lerp(progressBounds.left,
									progressBounds.right,
									progress);
							if (clipLayout != null) {
								clipLayout.setClipRect(progressBounds.left,
										progressBounds.top,
										rightBound,
										progressBounds.bottom);
							} else {
								progressDrawable.setBounds(progressBounds.left,
										progressBounds.top,
										rightBound,
										progressBounds.bottom);
							}
						}
					}
					handler.postDelayed(this, 16);
				}
			};
			handler.post(animator);
		}
	}
	
	private static float lerp(float src, float dst, float scale) {
		scale = Math.max(0.0f, Math.min(scale, 1.0f));
		return src + (dst - src) * scale;
	}
	
	public void setDuration(final float seconds) {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					animStart = SystemClock.elapsedRealtime();
					fromProgress = progress;
					toProgress = 1.0f;
					// Seconds are truncated to whole milliseconds; a result of 0 keeps the easing
					// branch in use.
					durationMs = (int) (seconds * 1000.0f);
				}
			});
		}
	}
	
	public void hide() {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// Removing the loop first stops later frames from touching the removed view.
					handler.removeCallbacks(animator);
					if (splashView != null) {
						ViewGroup parent = (ViewGroup) splashView.getParent();
						parent.removeView(splashView);
						splashView = null;
						progressDrawable = null;
					}
				}
			});
		}
	}
}
