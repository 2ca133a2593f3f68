/*
 * Sends form-style bodies through HttpClient.post, one endpoint name per kind of report, each with
 * the package name and SDK channel.
 */
package com.tortetix.firebasesdk.util;

import android.content.Context;

import com.tortetix.firebasesdk.FirebaseSdk;
import com.tortetix.http.HttpClient;

/** Reports topic changes and tokens to the push server. */
public class ServerUploader {
  public interface Callback {
    void onSent();
  }

  /** action: "1" subscribe, "2" unsubscribe. */
  public static void uploadTopic(Context context, String topic, String action, Callback callback) {
    HttpClient.post("topic", "pkg=" + context.getPackageName() + "&channel=" + FirebaseSdk.channel
        + "&topic=" + topic + "&action=" + action);
    // onSent takes no arguments and runs as soon as HttpClient.post returns, so it carries no
    // server answer.
    if (callback != null) {
      callback.onSent();
    }
  }

  public static void uploadToken(Context context, String token) {
    HttpClient.post("token", "pkg=" + context.getPackageName() + "&channel=" + FirebaseSdk.channel
        + "&token=" + token);
  }
}
