/*
 * Helpers about the running process and the file system.
 */
package com.tortetix.firebasesdk.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.List;

public class SystemUtils {
  public static String getProcessName(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Finds this pid among the running processes. If the list is unavailable or lacks the pid, API
    // 28 and later ask Application.getProcessName, and older levels get an empty string.
    List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo info : processes) {
        if (info.pid == Process.myPid()) {
          return info.processName;
        }
      }
    }
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : "";
  }

  public static boolean fileExists(String path) {
    return new File(path).exists();
  }
}
