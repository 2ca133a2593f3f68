// Stand-in for the commerce helper library's request-header values (com.jb.ga0.commerce.util.http.GoHttpHeadUtil), read from Android.
package com.jb.ga0.commerce.util.http;

import android.content.Context;
import android.provider.Settings;

public class GoHttpHeadUtil {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The country of the current locale, e.g. "US". */
    public static String getLocal(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
