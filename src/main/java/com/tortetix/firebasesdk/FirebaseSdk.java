/*
 * Starts Firebase messaging in the app's main process and keeps topic subscriptions in line with
 * the app version, the SIM country and a set of default topics. init subscribes the default topics
 * the first time and reports a changed token. It moves the version topic after an upgrade, starts
 * background setup, and corrects the country topic once. Preference flags record which steps are
 * done, so later launches skip them. topicReportEnabled is read during init, so it has to be set
 * before init to apply there.
 */
package com.tortetix.firebasesdk;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortetix.firebasesdk.error.ErrorHandler;
import com.tortetix.firebasesdk.statistic.StatisticManager;
import com.tortetix.firebasesdk.statistic.TokenStatistic;
import com.tortetix.firebasesdk.util.ListUtils;
import com.tortetix.firebasesdk.util.LogUtils;
import com.tortetix.firebasesdk.util.PreferencesHelper;
import com.tortetix.firebasesdk.util.ServerUploader;
import com.tortetix.firebasesdk.util.SystemUtils;
import com.tortetix.firebasesdk.util.TopicUtils;
import com.tortetix.http.HttpClient;
import com.tortetix.http.common.Machine;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FirebaseSdk {
  /**
   * Set by init, and null until then.
   */
  public static Context appContext;
  public static boolean subscribeEnabled = true;

  public static boolean debugMode = false;
  public static boolean reportEnabled = false;

  public static boolean topicReportEnabled = false;
  public static String channel = "";
  /**
   * Becomes true once init has passed the process check.
   */
  public static boolean started = false;



  /**
   * 实例化,配置
   */
  public static void init(@NonNull Application context) {
    if (context == null) {
      //用户Context为空
      ErrorHandler.handle("context can not be null");
    }
    String processName = SystemUtils.getProcessName(context);
    // Calls from any other process of the app return here without starting anything.
    if (!processName.equals(context.getPackageName())) {
      return;
    }

    try {
      // Checks only that the statistics class can be loaded.
      Class.forName("com.gau.go.gostaticsdk.StatisticsManager");
    } catch (ClassNotFoundException e) {
      ErrorHandler.handle("Need to add staticssdk_vxxx_svnxxx.jar in mode");
    }

    started = true;

    FirebaseApp.initializeApp(context);
    FirebaseSdk.appContext = context;
    initStatistics(context);
    // subscribeDefaultTopics sets this flag at its end, so the defaults are subscribed once for as
    // long as the preferences keep it.
    if (!PreferencesHelper.getInstance(context).getBoolean("defaultSubscribeTopic", false)) {
      subscribeDefaultTopics(context);

    }
    reportToken(context);
    handleVersionChange(context);
    initInBackground(context);
    syncCountryTopic(context);
  }

  private static void syncCountryTopic(Application context) {

    try {
      // Runs only once: the checked flag is stored whether or not a topic was changed.
      if (!PreferencesHelper.getInstance(context).getBoolean(PreferencesHelper.KEY_COUNTRY_TOPIC_CHECKED, false)) {
        if (PreferencesHelper.getInstance(context).getBoolean("defaultSubscribeTopic", false)) {
          // When the SIM country differs from the device country, subscribes the topic from
          // TopicUtils and drops "country_" plus the device country.
          if (!Machine.getCountryFromSim(context).equals(
              Machine.getCountry(context))) {
            subscribeTopic(TopicUtils.getCountryTopic(context));
            unsubscribeTopic("country_" + Machine.getCountry(context));

          }
        }
        PreferencesHelper.getInstance(context).putBoolean(PreferencesHelper.KEY_COUNTRY_TOPIC_CHECKED, true);
      }
    } catch (Exception e) {
      LogUtils.error(e.getMessage());
      e.printStackTrace();
    }
  }

  public static void setChannel(String chId) {
    // An empty id is logged and the previous channel is kept.
    if (TextUtils.isEmpty(chId)) {
      LogUtils.error("channel cannot be null");
    } else {
      channel = chId;
    }
  }

  private static void initInBackground(final Context context) {
    // Runs off the caller's thread. Errors here are logged and do not reach init.
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          // A "firebasesdk" entry in external storage turns logging on.
          if (SystemUtils.fileExists(
              Environment.getExternalStorageDirectory() + "/firebasesdk")) {
            LogUtils.setEnabled(true);
          }
          AsyncInitializer.init(context);
          HttpClient.init(context);
        } catch (Exception e) {
          LogUtils.error("异步初始化异常：" + e);
        }
      }
    }).start();
  }

  private static void initStatistics(Context context) {
    StatisticManager.getInstance(context).init();
  }

  private static void handleVersionChange(Context context) {
    // A stored code of 0 means nothing is stored yet, and the step is skipped. For example, stored
    // 12 with current 13 unsubscribes version_12, subscribes version_13 and stores 13.
    if (PreferencesHelper.getInstance(context).getInt("verisoncode", 0) != 0) {
      int oldVersionCode =
          PreferencesHelper.getInstance(context).getInt("verisoncode", 0);
      if (Machine.getAppVersion(context) != oldVersionCode) {
        LogUtils.info("更新用户版本订阅主题");

        unsubscribeTopic("version_" + oldVersionCode);
        if (topicReportEnabled) {
          ServerUploader.uploadTopic(context, "version_" + oldVersionCode,
              "2", null);
        }
        subscribeTopic(
            "version_" + String.valueOf(Machine.getAppVersion(context)));
      }
      PreferencesHelper.getInstance(context)
          .putInt("verisoncode", Machine.getAppVersion(context));
    }
  }

  private static void reportToken(Context context) {
    if (context == null) {
      LogUtils.error("context be null");
      return;
    }

    String tokenForReport = getToken();
    if (tokenForReport != null) {
      // 提交token
      String preToken =
          PreferencesHelper.getInstance(context).getString("token", "");
      // Reports only when a token was stored before and differs from the current one. An empty
      // stored token means no report.
      if (!TextUtils.isEmpty(preToken) && !preToken.equals(getToken())) {
        if (topicReportEnabled) {
          ServerUploader.uploadToken(context, getToken());
        }
        if (context != null) {
          TokenStatistic.upload(context, getToken(), "");
        }
        LogUtils.info("token 提交服务器");
      }
    }
  }

  public static void setLogEnabled(boolean enabled) {
    LogUtils.setEnabled(enabled);
  }

  /**
   * 订阅默认主题并保存主题列表
   */
  public static void subscribeDefaultTopics(Context context) {

    // A null context does nothing and leaves the subscribed flag unset.
    if (context == null) {
      return;
    }
    List<String> list = new ArrayList<>();

    subscribeTopic(TopicUtils.getVersionTopic(context));
    list.add(TopicUtils.getVersionTopic(context));

    subscribeTopic(TopicUtils.getCountryTopic(context));
    list.add(TopicUtils.getCountryTopic(context));

    subscribeTopic(TopicUtils.getLanguageTopic(context));
    list.add(TopicUtils.getLanguageTopic(context));

    subscribeTopic(TopicUtils.getPackageTopic(context));
    list.add(TopicUtils.getPackageTopic(context));
    // Stores the current version code so handleVersionChange has a base to compare against on
    // later launches.
    PreferencesHelper.getInstance(context).putInt("verisoncode", Machine.getAppVersion(context));

    subscribeTopic("All");
    list.add("All");

    String sdkTopic = TopicUtils.getSdkVersionTopic();
    subscribeTopic(sdkTopic);
    list.add(sdkTopic);

    // The saved list keeps subscription order: version, country, language, package, All, then the
    // SDK version topic.
    String topics = ListUtils.join(list);
    LogUtils.debug(list + "");
    PreferencesHelper.getInstance(context).putString(PreferencesHelper.KEY_TOPICS, topics);
    PreferencesHelper.getInstance(context).putBoolean("defaultSubscribeTopic", true);
  }

  private static void subscribeTopic(String topic) {
    // A topic must be 1 to 900 characters drawn from letters, digits, '-', '_', '.', '~' and '%'.
    // Any other topic is only logged and not subscribed.
    if (!Pattern.matches("[a-zA-Z0-9-_.~%]{1,900}", topic)) {
      LogUtils.debug("主题格式不匹配：" + topic);
    } else {
      LogUtils.info("订阅主题：" + topic);
      FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }
  }

  private static void unsubscribeTopic(String topic) {
    if (!Pattern.matches("[a-zA-Z0-9-_.~%]{1,900}", topic)) {
      LogUtils.debug("主题格式不匹配：" + topic);
    } else {
      LogUtils.info("退阅主题：" + topic);
      FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
  }

  public static String getToken() {
    // The token may be null or empty when none is available yet. reportToken checks it for null
    // before using it.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    if (TextUtils.isEmpty(refreshedToken)) {
      LogUtils.info("Check if there is Google service and connect vpn");
    }
    return refreshedToken;
  }
}
