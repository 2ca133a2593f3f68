// Stand-in for the statistics service's device helper (com.gau.go.gostaticsdk.utiltool.Machine), read from Android's own APIs.
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class Machine {
    /** Null unless the system still hands this app an IMEI (it no longer does for ordinary apps). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The SIM's country, or the locale's country when there is no SIM. */
    public static String getSimCountryIso(Context context, boolean upperCase) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = context.getResources().getConfiguration().locale.getCountry();
        }
        return upperCase ? iso.toUpperCase(Locale.US) : iso.toLowerCase(Locale.US);
    }
}
