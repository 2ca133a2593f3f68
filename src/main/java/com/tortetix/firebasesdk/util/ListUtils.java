package com.tortetix.firebasesdk.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtils {
  /** Comma-joined, e.g. [a, b] gives "a,b". */
  public static String join(List<String> list) {
    return TextUtils.join(",", list);
  }
}
