/*
 * Static logging wrappers under one tag, gated by a shared volatile flag, so a setEnabled call on
 * one thread is seen by loggers on any other.
 */
package com.tortetix.firebasesdk.util;

import android.util.Log;

/** SDK logging, off until setEnabled(true). */
public class LogUtils {
  private static final String TAG = "FirebaseSdk";
  private static volatile boolean enabled;

  public static void setEnabled(boolean on) {
    enabled = on;
  }

  public static void debug(String msg) {
    // String.valueOf makes a null message print as "null".
    if (enabled) Log.d(TAG, String.valueOf(msg));
  }

  public static void info(String msg) {
    if (enabled) Log.i(TAG, String.valueOf(msg));
  }

  public static void error(String msg) {
    if (enabled) Log.e(TAG, String.valueOf(msg));
  }
}
