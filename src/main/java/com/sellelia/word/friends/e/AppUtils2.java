/*
 * Static Android helpers for checking installed packages, opening store links with a browser
 * fallback, identifying the current process, reading cached app and device identifiers, and
 * checking connectivity. The version data and the Android ID are looked up once and then kept in
 * static fields for the life of the process.
 */
package com.sellelia.word.friends.e;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class AppUtils2 {
    private static String versionName;
    /**
     * -1 means not loaded yet. loadPackageInfo sets it to 0 on failure, so a failed lookup is not
     * repeated.
     */
    private static int versionCode = -1;
    /**
     * Once a non-null value has been read it is kept. If the read returns null, the next call
     * queries again.
     */
    private static String androidIdCache = null;

    public static boolean isMarketInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /**
     * Returns true only when getPackageInfo returns without throwing. A missing package throws and
     * falls to the catch, and a null context or name returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SHARED_LIBRARY_FILES);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * A null url is ignored. If the store app is present the link opens there, otherwise in a
     * browser. Both success flags are discarded.
     */
    public static void openStore(String url, Context context) {
        if (url == null) {
            return;
        }
        if (isMarketInstalled(context)) {
            openInMarket(context, url);
        } else {
            openInBrowser(context, url);
        }
    }

    /**
     * setPackage limits the intent to the store app. setFlags replaces all flags: an Activity
     * context gets NO_HISTORY so the opened screen is not kept on the back stack, while any other
     * context needs NEW_TASK to start an activity at all.
     */
    public static boolean openInMarket(Context context, String url) {
        boolean succ = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.vending");
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            succ = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Always uses NEW_TASK so it works from any context. It returns false when no app can handle
     * the link or when starting the activity throws for any other reason.
     */
    public static boolean openInBrowser(Context context, String url) {
        boolean succ = false;
        if (null != url) {
            Uri uri = Uri.parse(url);

            if (null != uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    succ = true;
                } catch (ActivityNotFoundException e) {
                } catch (Exception e) {
                }
            }
        }
        return succ;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list. It returns ""
     * when the service or the list is unavailable or no entry matches.
     */
    public static String getProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The main process is the one whose name equals the package name. The "" fallback from
     * getProcessName never matches a package name, so that case gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);

        String packageName = context.getPackageName();
        if (processName.equals(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the name of the first account of that type. It returns "" when there are none or
     * when the lookup throws.
     */
    public static String getGoogleAccount(Context ctx) {
        String account = "";
        try {
            AccountManager accountManager = AccountManager.get(ctx);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            Account googleAccount = accounts.length > 0 ? accounts[0] : null;
            account = googleAccount == null ? "" : googleAccount.name;
        } catch (Exception e) {
        }
        return account;
    }

    public static String getAndroidId(Context context) {
        if (androidIdCache == null) {
            androidIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidIdCache;
    }

    private static void loadPackageInfo(Context context) {
        if (context == null) {
            return;
        }
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // versionName and versionCode are set together, so getVersionName can use versionCode
            // < 0 as its not-loaded test too.
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
    }

    public static int getVersionCode(Context context) {
        if (versionCode < 0) {
            loadPackageInfo(context);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (versionCode < 0) {
            loadPackageInfo(context);
        }
        return versionName;
    }

    /**
     * Resolves the default home-screen activity. It returns null when no activity info comes back
     * or when the resolved package is "android".
     */
    public static String getLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY
        );
        if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }

    // is facebook (or facebook lite) installed?
    public static boolean isFacebookInstalled(Context context) {

        boolean fbInstalled = AppUtils2.isPackageInstalled(context, "com.facebook.katana");
        // The second package is checked only when the first is absent.
        if (!fbInstalled) {
            fbInstalled = AppUtils2.isPackageInstalled(context, "com.facebook.lite");
        }

        return fbInstalled;
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
