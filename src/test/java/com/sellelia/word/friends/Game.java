package com.sellelia.word.friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.sellelia.word.friends.ad.AdManager;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

/** Starts the game as the host does, giving Robolectric's device the home-screen app a phone has. */
public final class Game {
	public static ActivityController<UnityPlayerActivity> controller;
	private static HttpServer server;

	public static UnityPlayerActivity start() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// cleared after the old activity has gone, so its last messages and uploads are not counted
		UnityPlayer.messages.clear();
		StatisticsManager.uploads.clear();
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// the application starts the ad SDK off the main thread; wait for it as a phone would
		AdManager.initSdk(app);
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		idle(0);
		return controller.get();
	}

	/** Unity sends a message and the main looper runs what it posted. */
	public static void send(int what, int arg1, int arg2, Object obj) {
		AdEventHandler.dispatch(what, arg1, arg2, obj);
		idle(0);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages Unity heard that start with this prefix, e.g. "AdManager|HandleMessage|4305,". */
	public static int heard(String prefix) {
		int n = 0;
		for (String m : UnityPlayer.messages) {
			if (m.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** Answers the code's fixed http:// addresses from a local server, through the standard proxy settings. */
	public static void serve(HttpHandler handler) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	public static void stopServing() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
