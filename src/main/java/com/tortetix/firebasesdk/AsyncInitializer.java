package com.tortetix.firebasesdk;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.firebasesdk.util.PreferencesHelper;

/**
 * Background part of FirebaseSdk.init: stores the current token, which the next start's
 * reportToken compares against.
 */
class AsyncInitializer {
  static void init(Context context) {
    String token = FirebaseSdk.getToken();
    if (!TextUtils.isEmpty(token)) {
      PreferencesHelper.getInstance(context).putString("token", token);
    }
  }
}
