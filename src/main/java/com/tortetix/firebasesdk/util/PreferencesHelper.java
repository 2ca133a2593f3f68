/*
 * Thin wrapper over the private SharedPreferences file "firebasesdk". Every put goes through
 * apply, so the value is visible to readers at once and reaches disk later without blocking the
 * caller.
 */
package com.tortetix.firebasesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public class PreferencesHelper {
  public static final String KEY_COUNTRY_TOPIC_CHECKED = "countryTopicChecked";
  public static final String KEY_TOPICS = "topics";

  private final SharedPreferences prefs;

  private PreferencesHelper(Context context) {
    prefs = context.getSharedPreferences("firebasesdk", Context.MODE_PRIVATE);
  }

  // Android caches the preferences per file, so a fresh wrapper per call is cheap.
  public static PreferencesHelper getInstance(Context context) {
    return new PreferencesHelper(context);
  }

  /**
   * Each getter returns defValue when the key is absent. A key stored under a different type makes
   * SharedPreferences throw ClassCastException.
   */
  public boolean getBoolean(String key, boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public int getInt(String key, int defValue) {
    return prefs.getInt(key, defValue);
  }

  public void putInt(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  public String getString(String key, String defValue) {
    return prefs.getString(key, defValue);
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }
}
