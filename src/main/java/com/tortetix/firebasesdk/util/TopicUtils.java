/*
 * Builds topic names by putting a fixed prefix before a device or app value, e.g. the package a.b
 * gives "package_a.b".
 */
package com.tortetix.firebasesdk.util;

import android.content.Context;
import android.os.Build;

import com.tortetix.http.common.Machine;

/** Default topic names; each fits FirebaseSdk's topic pattern. */
public class TopicUtils {
  public static String getVersionTopic(Context context) {
    return "version_" + Machine.getAppVersion(context);
  }

  public static String getCountryTopic(Context context) {
    return "country_" + Machine.getCountryFromSim(context);
  }

  public static String getLanguageTopic(Context context) {
    // Uses only the locale's language code and drops its country, so English in any region gives
    // "language_en".
    return "language_" + context.getResources().getConfiguration().locale.getLanguage();
  }

  public static String getPackageTopic(Context context) {
    return "package_" + context.getPackageName();
  }

  /** The device's Android SDK level, e.g. "sdk_35". */
  public static String getSdkVersionTopic() {
    return "sdk_" + Build.VERSION.SDK_INT;
  }
}
