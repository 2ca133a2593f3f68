/*
 * Builds statistic records as strings of fields joined by "||" and hands them to StatisticsManager
 * under record codes 101, 103 and 59, plus basic-info records. One lazily created shared instance
 * reads device and app details once, at construction, and reuses them in every record. @Keep keeps
 * these entry points through code shrinking, so callers that reach them by name still find them.
 */
package com.sellelia.word.friends.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.sellelia.word.friends.GameApplication;
import com.sellelia.word.friends.e.AppUtils2;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.CustomAlarmManager;

public class StatisticsUploader {

    private Context appContext;
    private static StatisticsUploader instance;
    /**
     * Gives single-character strings for positions 0 to 9. Larger positions fall back to their
     * decimal text, so both paths give the same text for the same number.
     */
    public static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    private String productId = "200";

    private String language;
    private String simCountry;
    private String versionCode;
    private String versionName;
    private String installChannel;
    private String androidId;

    /**
     * Stores the application context rather than the caller's, so the shared instance holds no
     * Activity. Version, launcher package, Android ID, language and SIM country are read only
     * here. Later changes to them show up only after resetInstance.
     */
    private StatisticsUploader(Context context) {
        this.appContext = context.getApplicationContext();
        versionCode = AppUtils2.getVersionCode(context) + "";
        versionName = AppUtils2.getVersionName(context);
        installChannel = AppUtils2.getLauncherPackage(context);
        androidId = AppUtils2.getAndroidId(context);
        language = Machine.getLanguage(context);
        simCountry = Machine.getSimCountryIso(context, true);
    }

    @Keep
    public static synchronized StatisticsUploader getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsUploader(context);
        }
        return instance;
    }

    /**
     * The next getInstance call builds a new instance and reads all device fields again.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    @Keep
    public void upload101Statistics(String mark, final String result, final String action, final int itemPosition, final boolean isActiveAction) {
        // For example, position 3 gives "3" and position 12 gives "12".
        String pos = itemPosition < DIGITS.length ? DIGITS[itemPosition] : itemPosition + "";
        upload101Statistics(mark, result, action, pos, isActiveAction);
    }

    @Keep
    public void upload101Statistics(String mark, final String result, final String action, final String itemPosition, final boolean isActiveAction) {
        // Field order is: operation code, result, mark, active flag, action, position, then three
        // empty slots. For example, result ok, mark m, active true, action tap and position 2 give
        // "1055||ok||m||1||tap||2||||||".
        String value = joinFields("1055", result, mark, isActiveAction ? "1" : "0", action, itemPosition, null, null, null);

        Log.d("DWM", "upload101Statistics " + value);
        StatisticsManager.getInstance(appContext).uploadStaticData(101, 1055, value);
    }

    @Keep
    public void upload103Statistics(String methodName, final String params, final int itemPosition) {
        String pos = itemPosition < DIGITS.length ? DIGITS[itemPosition] : itemPosition + "";
        // The active flag is always "1", and the action slot stays empty in this variant.
        String value = joinFields("1057", params, methodName, "1", null, pos, null, null, null);

        StatisticsManager.getInstance(appContext).uploadStaticDataForOptions(103, 1057, value, null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String methodName, final String params) {
        String value = joinFields("1057", params, methodName, "1", null, null, null, null, null);

        StatisticsManager.getInstance(appContext).uploadStaticDataForOptions(103, 1057, value, null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String methodName, final String params, final String action) {
        String value = joinFields("1057", params, methodName, "1", action, null, null, null, null);
        StatisticsManager.getInstance(appContext).uploadStaticDataForOptions(103, 1057, value, null, new OptionBean(0, true));
    }

    @Keep
    public void upload103Statistics(String methodName, final String params, final int itemPosition, final String action) {
        String pos = itemPosition < DIGITS.length ? DIGITS[itemPosition] : itemPosition + "";
        String value = joinFields("1057", params, methodName, "1", action, pos, null, null, null);
        Log.d("DWM", "upload103Statistics " + value);
        StatisticsManager.getInstance(appContext).uploadStaticDataForOptions(103, 1057, value, null, new OptionBean(0, true));
    }


    /**
     * 谷歌廣告ID
     * 系统语言
     * 映射渠道号
     */
    public void uploadBasicInfo(boolean isNewUser, int day) {
        // The item id is advertising id, language and launcher package joined by "||". A null
        // advertising id leaves its slot empty, as in "||en||pkg".
        String itemid = joinFields(GameApplication.advertisingId, language, installChannel);
        // The new-user flag is read before the upload and cleared only after it, so this record
        // still carries it.
        boolean newUser = GameApplication.isNewUser();
        Log.d("StatisticsManager", "upload19Statistics -> isNew ?" + newUser);
        StatisticsManager.getInstance(appContext).upLoadBasicInfoStaticData(productId, false, false, day + "", newUser, itemid);
        if (newUser) {
            GameApplication.clearNewUser();
        }
    }

    /**
     * 默认Luncher 替换 映射渠道号
     */
    public void uploadBasicInfoWithLauncher(boolean isNewUser, int day,boolean isScheduleDaemonService) {
        // Unlike uploadBasicInfo, this uses the default launcher resolved at call time and the
        // caller's isNewUser value.
        String itemid = joinFields(GameApplication.advertisingId, language, AppUtils.getDefaultLauncher(appContext));
        StatisticsManager.getInstance(appContext).upLoadBasicInfoStaticData(productId, false, false, day + "", isNewUser, itemid);
        // When asked, saves a trigger time for the "godaemon" alarm in the "WordPuzzle"
        // preferences.
        if(isScheduleDaemonService) {
            SharedPreferences preferences = appContext.getSharedPreferences("WordPuzzle",
                    Context.MODE_PRIVATE);
            CustomAlarmManager.getInstance(appContext).getAlarm("godaemon").saveTriggerTime(preferences, 100);
        }
    }

    @Keep
    public void upload59Statistics(String adPlace, String adType, String adAction, String content) {
        // The 18 fields, in order, are: 59, Android ID, GMT+8 timestamp, 1056, ad place, ad type,
        // ad action, SIM country, product id, version code, version name, two empty slots,
        // content, IMEI, advertising id, and two trailing empty slots.
        String value = joinFields("59", androidId, DateFormatUtil.formatDate("yyyy-MM-dd HH:mm:ss"), "1056", adPlace, adType,adAction, simCountry, productId, versionCode, versionName, "", "", content, StatisticsManager.sIMEI, GameApplication.advertisingId, "", "");
        StatisticsManager.getInstance(appContext).upLoadStaticData(value);
    }

    /**
     * Puts "||" between every pair of arguments and writes null or empty ones as nothing, so each
     * field keeps its slot. For example, ("a", null, "c") gives "a||||c". No arguments gives "".
     */
    public static String joinFields(String... args) {
        if (args == null || args.length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if(i > 0) {
                builder.append("||");
            }
            if (!TextUtils.isEmpty(args[i])) {
                builder.append(args[i]);
            }
        }
        return builder.toString();
    }
}
