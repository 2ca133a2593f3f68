/*
 * Tests what Application.onCreate does for push topics and tokens. Topics are subscribed through
 * FirebaseMessaging, whose calls list records each call, and they are stored as a comma list under
 * PreferencesHelper.KEY_TOPICS. Token changes are uploaded to StatisticsManager. firstStart clears
 * the "firebasesdk" preferences and the calls list, so each test begins as a first start.
 */
package com.tortetix.firebasesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tortetix.firebasesdk.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSdkTest {
	private Application app;
	private PreferencesHelper prefs;

	@Before
	public void firstStart() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferencesHelper.getInstance(app);
		// SIM country "us" becomes country_US in the topics.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		app.getSharedPreferences("firebasesdk", 0).edit().clear().commit();
		FirebaseMessaging.calls.clear();
	}

	@Test
	public void firstStartSubscribesDefaultTopicsOnce() {
		app.onCreate();
		// The second onCreate finds the topics stored and subscribes nothing more, so each topic
		// appears once.
		app.onCreate();
		String t = "version_37,country_US,language_en,package_" + app.getPackageName() + ",All,sdk_35";
		assertEquals(t, prefs.getString(PreferencesHelper.KEY_TOPICS, null));
		assertEquals("[subscribe " + t.replace(",", ", subscribe ") + "]", FirebaseMessaging.calls.toString());
	}

	@Test
	public void newVersionMovesVersionTopic() {
		app.onCreate();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 38;
		FirebaseMessaging.calls.clear();
		// Only the version topic changes: 37 is unsubscribed, then 38 subscribed; the other topics
		// stay as they are.
		app.onCreate();
		assertEquals("[unsubscribe version_37, subscribe version_38]", FirebaseMessaging.calls.toString());
	}

	@Test
	public void changedTokenIsReported() throws Exception {
		StatisticsManager.uploads.clear();
		FirebaseInstanceId.setToken("t1");
		try {
			app.onCreate();
			// Waits up to 5 s (250 × 20 ms) for "t1" to be saved before changing the token.
			for (int i = 0; i < 250 && !"t1".equals(prefs.getString("token", "")); i++) {
				Thread.sleep(20);
			}
			FirebaseInstanceId.setToken("t2");
			app.onCreate();
		} finally {
			// Clears the token so other tests start without one.
			FirebaseInstanceId.setToken(null);
		}
		// A single record: saving the first token uploads nothing, while the change to t2 does.
		assertEquals("[token||" + app.getPackageName() + "||||t2||]", StatisticsManager.uploads.toString());
	}

	@Test
	public void secondaryProcessDoesNothing() {
		// Lists this pid as the ":push" process, so onCreate acts as a secondary process and
		// neither subscribes nor stores topics.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":push", Process.myPid(), null)));
		app.onCreate();
		assertEquals(0, FirebaseMessaging.calls.size());
		assertNull(prefs.getString(PreferencesHelper.KEY_TOPICS, null));
	}
}
