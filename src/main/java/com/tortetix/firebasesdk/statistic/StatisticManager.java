/*
 * getInstance builds a fresh wrapper on every call. init only asks the statistics SDK for its
 * instance with the stored context, which sets that SDK up.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

/** Sets up the statistics SDK that TokenStatistic uploads through. */
public class StatisticManager {
  private final Context context;

  private StatisticManager(Context context) {
    this.context = context;
  }

  public static StatisticManager getInstance(Context context) {
    return new StatisticManager(context);
  }

  public void init() {
    StatisticsManager.getInstance(context);
  }
}
