/*
 * Builds one statistics record per call and hands it to the statistics SDK's upload. A null extra
 * appears as the text "null" through string concatenation.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.FirebaseSdk;

public class TokenStatistic {
  /** Record: "token||package||channel||token||extra". */
  public static void upload(Context context, String token, String extra) {
    StatisticsManager.getInstance(context).upLoadStaticData("token||" + context.getPackageName()
        + "||" + FirebaseSdk.channel + "||" + token + "||" + extra);
  }
}
