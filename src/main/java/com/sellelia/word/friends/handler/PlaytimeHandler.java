/*
 * Measures foreground play time from message codes 12, which records a pause, and 13, which
 * records a resume, and uploads it as statistics. Time adds up across pause and resume pairs. A
 * resume after more than ten minutes away uploads the total, logs a new enter event and restarts
 * the count, and detach uploads whatever remains. The first resume, and each resume after such a
 * long gap, also starts a guest login that sets the static openId that FeedbackHandler uses.
 */
package com.sellelia.word.friends.handler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Message;

import com.sellelia.word.friends.e.FeatureBase;
import com.sellelia.word.friends.statistics.StatisticsUploader;
import com.tortetix.gamesdk.GameSdkApi;

public class PlaytimeHandler extends FeatureBase {
	public static String openId;
	private long playTime;
	private long lastStart;
	private long lastPause;
	private StatisticsUploader statisticsUploader;

	@Override
	protected void onAttach(){
		statisticsUploader = StatisticsUploader.getInstance(activity);
	}

	@Override
	public boolean handleMessage(Activity activity, Message msg) {
		switch (msg.what) {
			case 12:
				recordPause();
				return true;

			case 13:
				recordResume();
				return true;
		}

		return false;
	}

	private void recordPause() {
		lastPause = System.currentTimeMillis();

		// A pause before any resume, or a clock moved backwards, adds nothing.
		boolean shouldRecord = lastStart > 0 && lastPause > lastStart;
		if (shouldRecord) {
			// Example: resumed at 1000 ms and paused at 61000 ms adds 60000 ms.
			playTime += lastPause - lastStart;
		}
	}

	private void recordResume() {
		boolean firstStart = lastStart == 0;
		lastStart = System.currentTimeMillis();
		// Example: paused at 100000 and resumed at 700001 gives an interval of 600001, more than
		// 600000, so the session is closed.
		long interval = lastPause > 0 ? (lastStart - lastPause) : 0;
		boolean isTimeToLog = interval > 10 * 60 * 1000;

		if (isTimeToLog && playTime > 0) {
			// 103 日志——用户游戏时间
			statisticsUploader.upload103Statistics("word_quit", "" + playTime / 1000, 0, "");
			statisticsUploader.upload103Statistics("word_enter", "", 0, "");
			playTime = 0;
		}
		if (firstStart) {
			// 只执行一次
			statisticsUploader.upload103Statistics("word_enter", "", 0, "");
		}
		if (isTimeToLog || firstStart) {
			// Each trigger starts a new thread, so the login runs off the calling thread.
			new GuestLoginThread(activity).start();
		}
	}

	@Override
	protected void onDetach(){
		boolean shouldRecord = lastStart > 0;
		if (shouldRecord) {
			// A pause already counted the time up to it. Math.max stops a clock moved backwards
			// from subtracting play time.
			if (lastPause < lastStart) {
				playTime += Math.max(System.currentTimeMillis() - lastStart, 0);
			}
			statisticsUploader.upload103Statistics("word_quit", "" + playTime / 1000, 0, "");
			playTime = 0;
		}
		super.onDetach();
	}

	private static class GuestLoginThread extends Thread {
		/**
		 * Static, so it is shared by every login thread. After one successful init, later threads
		 * skip init; a failed init is tried again by the next thread.
		 */
		static boolean initialized = false;
		Context appContext;

		GuestLoginThread(Context context) {
			appContext = context;
		}

		@Override
		public void run() {
			if (!initialized) {
				try {
					GameSdkApi.init((Application) appContext.getApplicationContext());
					initialized = true;
				} catch (Exception e) {
				}
			}
			// Stores the guest openId in the outer static field, where FeedbackHandler reads it
			// for redeem requests.
			openId = GameSdkApi.guestLogin().getOpenId();
		}
	}
}
