// Stand-in for the commerce helper library's alarm registry (com.jb.ga0.commerce.util.CustomAlarmManager): keeps trigger times in preferences.
package com.jb.ga0.commerce.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomAlarmManager {
    private static CustomAlarmManager instance;

    public static synchronized CustomAlarmManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomAlarmManager();
        }
        return instance;
    }

    public CustomAlarm getAlarm(String id) {
        return new CustomAlarm(id);
    }

    public static class CustomAlarm {
        private final String id;

        CustomAlarm(String id) {
            this.id = id;
        }

        /** Stores the time under id + "_trigger_time" in the given preferences. */
        public void saveTriggerTime(SharedPreferences preferences, long triggerTime) {
            preferences.edit().putLong(id + "_trigger_time", triggerTime).apply();
        }
    }
}
