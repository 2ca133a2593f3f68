// Stand-in for the push server's HTTP client (com.tortetix.http.HttpClient): keeps each request, sends nothing.
package com.tortetix.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpClient {
  public static volatile Context appContext;
  /** Each request as "api body", e.g. "token pkg=...&channel=...&token=...". */
  public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static void post(String api, String body) {
    requests.add(api + " " + body);
  }
}
