// Stand-in for the HTTP library's device helper (com.tortetix.http.common.Machine), read from Android's own APIs.
package com.tortetix.http.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Machine {
  /** SIM country as an upper-case ISO code, "" without a SIM. */
  public static String getCountryFromSim(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String iso = tm == null ? null : tm.getSimCountryIso();
    return iso == null ? "" : iso.toUpperCase(Locale.US);
  }

  /** Country of the device's locale, upper-case ISO code. */
  public static String getCountry(Context context) {
    return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
  }

  public static int getAppVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
