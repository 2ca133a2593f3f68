/*
 * Fetches remote experiment configurations by id and writes the chosen values into the
 * "WordPuzzle" preferences. Each fetch method passes its own AbTestCallback subclass to
 * requestConfig. requestConfig first runs buildParams, which also persists an upgrade-day count,
 * and then builds the request and attaches the callback to it. When a reply arrives, the callback
 * parses the JSON, schedules a retry on unexpected statuses and hands the cfgs array to the
 * subclass's onConfigLoaded. The only state shared across calls is the static retryCount and the
 * preferences file.
 */
package com.sellelia.word.friends.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sellelia.word.friends.GameApplication;
import com.sellelia.word.friends.statistics.StatisticsUploader;
import com.gau.utils.net.request.THttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AbTestManager {
    public static final String tag = AbTestManager.class.getSimpleName();

    private static int[] abtestSids = {178};
    /**
     * Both ids are fed into the request builder in buildRequest.
     */
    public static int appId = 161;
    public static int productId = 248;

    private static String adLayoutKey = "ad_layout";
    private static String sortKey = "sort";
    private static String timeSplitKey = "time_split";    // Mopub 刷新间隔的配置key
    private static String videoSourceKey = "video_source";
    private static String videoIdKey = "video_id";

    /**
     * Counts calls to fetchVideoChoices that pass its guard. Nothing here resets it, so at most
     * three such calls per process go on to send a request.
     */
    private static int retryCount = 0;

    /**
     * Requests config id 376. An empty cfgs array returns before anything is stored. Otherwise the
     * basic-info upload runs once with the experiment id. Then every object that has a
     * video_source stores its video_id under "video_id_prefix" plus that source; for example,
     * source "2" gives the key "video_id_prefix2".
     */
    public static void fetchVideoIds(final Context context, String channel) {
        requestConfig(context, 376, channel, new AbTestCallback() {
            @Override
            protected void onConfigLoaded(JSONArray cfgs, int filterID, int abtestID) {
                Log.i("reward_video", "cfgs = " + cfgs);
                SharedPreferences pref = context.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                if (cfgs.length() > 0) {
                    StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), abtestID);
                } else {
                    Log.d("reward_video", "getVideoIdConfig: 未能取到视频ID配置");
                    return;
                }

                for (int i = 0; i < cfgs.length(); ++i) {
                    // opt returns null for null elements, so those entries are skipped instead of
                    // failing the loop.
                    JSONObject videoIdObj = (JSONObject) cfgs.opt(i);
                    if (videoIdObj == null) {
                        continue;
                    }

                    if (videoIdObj.has(videoSourceKey)) {
                        String videoSource = videoIdObj.optString(videoSourceKey);
                        // optString yields "" when video_id is missing, so that source is stored
                        // with an empty id rather than skipped.
                        String videoId = videoIdObj.optString(videoIdKey);
                        editor.putString("video_id_prefix" + videoSource, videoId);
                        Log.d("reward_video", "onGetABConfig: GameDataDef.SP_KEY_VIDEO_ID_PREFIX + videoSource = video_id_prefix" + videoSource);
                        Log.d("reward_video", "getVideoIdConfig: 取得视频ID配置，" + " VIDEO_SOURCE = " + videoSource + "， VIDEO_ID = " + videoId);
                    }
                }
                // The edits are committed once, after the loop, so all ids from one reply land
                // together.
                editor.commit();
            }
        });
    }

    public static void fetchVideoChoices(final Context context, String channel) {
        // An empty channel returns before the counter is raised. Calls made while the counter is
        // 0, 1 or 2 proceed, and from 3 on they return.
        if (retryCount > 2 || TextUtils.isEmpty(channel)) {
            return;
        }
        ++retryCount;

        int adLayoutTestId = 178;

        requestConfig(context, adLayoutTestId, channel, new AbTestCallback() {
            @Override
            protected void onConfigLoaded(JSONArray cfgs, int filterID, int abtestID) {
                Log.i("reward_video", "cfgs = " + cfgs);
                SharedPreferences pref = context.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();

                if (cfgs.length() > 0) {
                    StatisticsUploader.getInstance(context).uploadBasicInfo(GameApplication.isNewUser(), abtestID);
                    // Only the first config object is read; any later elements are ignored.
                    JSONObject cfg = (JSONObject) cfgs.opt(0);
                    StringBuffer buf = new StringBuffer();
                    // Reads sort1, sort2 and so on until the first missing key. For example, keys
                    // sort1="a", sort2="b", sort4="d" produce "a,b", because the gap at sort3 ends
                    // the loop and sort4 is never read.
                    for (int i = 0; ; i++) {
                        String key = sortKey + String.valueOf(i + 1);    // sort1, sort2...
                        if (cfg.has(key)) {
                            if (buf.length() > 0) {
                                buf.append(',');
                            }
                            buf.append(cfg.optString(key));
                        } else {
                            break;
                        }
                    }
                    editor.putString("video_choices", buf.toString());
                    editor.putInt("abtest_id", abtestID);
                    editor.commit();
                } else {
                    // An empty reply clears any earlier choice list but leaves the stored
                    // abtest_id as it was.
                    editor.putString("video_choices", "");
                    editor.commit();
                }
            }
        });
    }

    /**
     * Requests config id 385 and reduces it to one integer, the time_split of the first config
     * object, or -1 when there is none. getInt throws JSONException for a non-numeric value, and
     * AbTestCallback.a(String) catches that and passes it to onJsonError.
     */
    public static void fetchMopubConfig(Context context, String channel) {
        requestConfig(context, 385, channel, new AbTestCallback() {
            @Override
            protected void onConfigLoaded(JSONArray cfgs, int filterID, int abtestID) throws JSONException {
                Log.i("reward_video", "getMopubConfig, cfgs = " + cfgs);
                int timeSplit = -1;
                if (cfgs.length() > 0) {
                    JSONObject cfg = (JSONObject) cfgs.opt(0);
                    if (cfg.has(timeSplitKey)) {
                        timeSplit = cfg.getInt(timeSplitKey);
                    }
                }

                SharedPreferences pref = context.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
                // Writes only when the value changed. Because -1 is both the fallback and the
                // preference default, a reply without time_split resets a previously stored delay
                // to -1.
                if (timeSplit != pref.getInt("bot_banner_reload_delay", -1)) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("bot_banner_reload_delay", timeSplit);
                    // apply writes asynchronously, unlike the commit calls in the other fetch
                    // methods.
                    editor.apply();
                }
            }
        });
    }


    /**
     * Builds the parameters and a request for the single given sid, then hands the callback to the
     * request. An exception of type b.a from that call goes to the callback's onNetworkError and
     * is not retried.
     */
    public static void requestConfig(Context context, int sid, String channel, AbTestCallback callback) {
        Log.d(tag, "getAbTestConfig is called : sid = " + sid + " channel is " + channel);
        ConfigParams params = buildParams(context);
        com.tortetix.abtestcenter.a_2 request = buildRequest(context, new int[]{sid}, channel, params);
        // This must come before request.a, because the reply handler uses the stored request to
        // schedule a retry.
        callback.setAbTest(request);
        try {
            request.a(callback);
        } catch (com.tortetix.abtestcenter.b.a e) {
            callback.onNetworkError(e);
            e.printStackTrace();
        }
    }

    /**
     * Chains the builder setters with the sids, the static app and product ids, a fixed 22, the
     * country "US", the channel and the three computed parameters. The final call taking the
     * application context returns the request object.
     */
    private static com.tortetix.abtestcenter.a_2 buildRequest(Context context, int[] sids, String channel, ConfigParams params) {
        return new com.tortetix.abtestcenter.a_2.a()
                .a(sids)
                .a(appId)
                .b(productId)
                .c(22)
                .a("US")
                .b(channel)
                .a(com.tortetix.abtestcenter.a_2.a.a_3.MAIN_PACKAGE)
                .e(params.getUpgradeTime())
                .c(params.getAndroidId())
                .f(params.getUserType())
                .a(context.getApplicationContext());
    }

    /**
     * Computes the user type and the upgrade-day count, persisting the count as a side effect. The
     * user type starts as 2 for a new user and 1 otherwise. If more than 24 hours have passed
     * since long_abtest_upgrade_time, the type becomes 1 and the count becomes the whole number of
     * elapsed days; for example, 3.5 days gives 3.
     */
    private static ConfigParams buildParams(Context context) {
        SharedPreferences pref = context.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        // This key is only read in this file. If it was never stored, the default 0 makes the
        // elapsed time equal to the time since the epoch, so the day branch always runs.
        long previousInstallTime = pref.getLong("long_abtest_upgrade_time", 0);
        int upgradeTime = pref.getInt("int_abtest_upgrade_time", 0);
        int userType = GameApplication.isNewUser() ? 2 : 1;
        if (currentTime - previousInstallTime > 1L * 60 * 60 * 1000 * 24) {
            userType = 1;
            upgradeTime = (int) Math.floor(1.0f * (currentTime - previousInstallTime) / (1L * 60 * 60 * 1000 * 24));   // 升级时间为对上次升级的方法调用时间差计算所得天数补整
        }
        // Within the first day the previously stored count is reused. A stored or default 0 is
        // raised to 1, so the count sent is at least 1.
        if (upgradeTime <= 0) {
            upgradeTime = 1;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("int_abtest_upgrade_time", upgradeTime);
        editor.commit();

        // Read afresh on every request; unlike AppUtils2.getAndroidId, this value is not cached.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return new ConfigParams(androidID, upgradeTime, userType);
    }

    /**
     * A plain value holder that passes buildParams' results to buildRequest.
     */
    private static class ConfigParams {
        String androidId;
        int upgradeTime;
        int userType;

        public ConfigParams(String androidId, int upgradeTime, int userType) {
            this.androidId = androidId;
            this.upgradeTime = upgradeTime;
            this.userType = userType;
        }

        public String getAndroidId() {
            return androidId;
        }

        public int getUpgradeTime() {
            return upgradeTime;
        }

        public int getUserType() {
            return userType;
        }
    }

    /**
     * Shared reply handling for every fetch. Subclasses implement only onConfigLoaded, and
     * requestConfig supplies the request through setAbTest so the handler can reissue it.
     */
    public static abstract class AbTestCallback implements com.tortetix.abtestcenter.a_2.b {
        private com.tortetix.abtestcenter.a_2 abTest;

        /**
         * Ignores an empty reply. Status 200 walks datas, then infos, then cfgs, and reads
         * filter_id and abtest_id, which default to 0 when absent. Status 400 is dropped silently.
         * Any other status schedules a retry. JSON errors, including ones thrown by
         * onConfigLoaded, go to onJsonError.
         */
        @Override
        public void a(String result) {
            if (abTest != null) {
                abTest.a();
            }
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result);
                    JSONObject jsonObject = new JSONObject(jsonParser);
                    int status = (Integer) jsonObject.opt("status");
                    switch (status) {
                        case 200:
                            JSONObject datas = (JSONObject) jsonObject.opt("datas");
                            JSONObject infos = (JSONObject) datas.opt("infos");
                            JSONArray cfgs = (JSONArray) infos.opt("cfgs");
                            Object filterIdObj = infos.opt("filter_id");
                            int filterID = filterIdObj == null ? 0 : ((Integer) filterIdObj).intValue();
                            Object abtestIdObj = infos.opt("abtest_id");
                            int abtestID = abtestIdObj == null ? 0 : ((Integer) abtestIdObj).intValue();
                            onConfigLoaded(cfgs, filterID, abtestID);

                            break;

                        case 400:
                            break;

                        // Each retried reply comes back through this method, so a server that
                        // keeps returning another status is asked again every 70 seconds with no
                        // cap.
                        default:        // 重试
                            if (abTest != null) {
                                retryLater(abTest);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    onJsonError(e);
                    e.printStackTrace();
                }
            }
        }


        /**
         * 保存请求对象，供回调及重试使用
         */
        private void setAbTest(com.tortetix.abtestcenter.a_2 request) {
            this.abTest = request;
        }

        /**
         * These two interface callbacks do nothing, so no retry or error hook runs from them.
         */
        @Override
        public void a(THttpRequest request, String errorMsg, int code) {

        }

        @Override
        public void a(THttpRequest request, int responseCode) {

        }

        /**
         * 网络请求错误回调
         */
        protected void onNetworkError(com.tortetix.abtestcenter.b.a e) {}

        /**
         * 获取json返回错误回调
         */
        protected void onJsonError(JSONException e) {}

        /**
         * 70秒后重试
         */
        private void retryLater(final com.tortetix.abtestcenter.a_2 request) {
            // Reissues the same request object with this same callback on the main thread after
            // 70,000 ms. A b.a exception at that point is only printed; onNetworkError is not
            // called.
            final AbTestCallback callback = this;
            GameApplication.postToMainThreadDelayed(new Runnable(){
                @Override
                public void run() {
                    try {
                        request.a(callback);
                    } catch (com.tortetix.abtestcenter.b.a e) {
                        e.printStackTrace();
                    }
                }
            }, 70 * 1000);
        }

        /**
         * Called only for status 200. A JSONException thrown here is caught by a(String) and
         * passed to onJsonError.
         */
        protected abstract void onConfigLoaded(JSONArray cfgs, int filterID, int abtestID) throws JSONException;
    }
}
