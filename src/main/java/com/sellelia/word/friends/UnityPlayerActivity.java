/*
 * Hosts the Unity player view with a bottom-aligned banner container and a splash screen laid over
 * it, and connects the native features to the game. A ModuleManager owns the features, and an
 * AdEventHandler on the main looper feeds it messages. The lifecycle callbacks become messages 12,
 * 13 and 14 through that same queue, so features see them in order with Unity's own requests.
 * Unity calls the static methods, which reach the running activity through the live field. The
 * activity answers Unity through sendUnityMessage.
 */
package com.sellelia.word.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellelia.word.friends.ad.AdHandler;
import com.sellelia.word.friends.dictionary.BillingMessageHandler;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.ModuleManager;
import com.sellelia.word.friends.e.UnityMessageSink;
import com.sellelia.word.friends.handler.FeedbackHandler;
import com.sellelia.word.friends.handler.PlaytimeHandler;
import com.sellelia.word.friends.handler.UpdateHandler;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements UnityMessageSink {
	public static boolean goldenFingerEnabled;
	/**
	 * Each static entry copies this into a local before its null check. An onDestroy on another
	 * thread that sets it to null between the check and the use then cannot break the call.
	 */
	private static volatile UnityPlayerActivity live;

	private SplashScreen splash;
	private ModuleManager modules;
	private AdEventHandler events;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
		FrameLayout banners = new FrameLayout(this);
		banners.setId(R.id.banner_container);
		addContentView(banners, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		splash = new SplashScreen(this);
		splash.show(R.layout.splash);
		live = this;
		modules = new ModuleManager(this, this);
		events = new AdEventHandler(modules);
		// Set before the features attach, since they look it up in onAttach.
		AdEventHandler.setInstance(events);
		modules.attach(new BillingMessageHandler(), 4000, 4100);
		modules.attach(new FeedbackHandler(), 4100, 4200);
		modules.attach(new AdHandler(), 4300, 4400);
		modules.attach(new UpdateHandler(), 4400, 4500);
		modules.attach(new PlaytimeHandler(), 0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		events.sendEventWithData(12, 0, 0, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		events.sendEventWithData(13, 0, 0, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		events.sendEventWithData(14, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Features detach first, while the handler is still set. Clearing the static handler next
		// turns AdEventHandler.dispatch calls from Unity into no-ops once the activity is gone.
		modules.detachAll();
		AdEventHandler.setInstance(null);
		live = null;
		super.onDestroy();
	}

	@Override
	public void sendUnityMessage(String object, String method, int what, int arg1, int arg2, String data) {
		// Packs the numbers and data into one comma-separated string. For example, 7, 1, 0 and
		// "ok" give "7,1,0,ok", and a null data reads as "null".
		UnityPlayer.UnitySendMessage(object, method, what + "," + arg1 + "," + arg2 + "," + data);
	}

	/** Called by Unity: the splash progress runs to its end in this many seconds. */
	@Keep
	public static void setSplashDuration(float seconds) {
		UnityPlayerActivity activity = live;
		if (activity != null) {
			activity.splash.setDuration(seconds);
		}
	}

	/** Called by Unity once the game is ready to be seen. */
	@Keep
	public static void hideSplash() {
		UnityPlayerActivity activity = live;
		if (activity != null) {
			activity.splash.hide();
		}
	}
}
