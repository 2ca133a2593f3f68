// Stand-in for the statistics service's client (com.gau.go.gostaticsdk.StatisticsManager): records are kept in uploads, not sent.
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.beans.OptionBean;
import com.gau.go.gostaticsdk.utiltool.Machine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    public static String sIMEI;
    /** The record string of every upload call, in call order. */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    private static StatisticsManager instance;

    private StatisticsManager(Context context) {
        sIMEI = Machine.getIMEI(context);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsManager(context);
        }
        return instance;
    }

    /** A random id made on first call and kept for the life of the install. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences pref = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        String goid = pref.getString("goid", null);
        if (goid == null) {
            goid = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("goid", goid).apply();
        }
        return goid;
    }

    public void uploadStaticData(int logId, int funId, String data) {
        uploads.add(data);
    }

    public void uploadStaticDataForOptions(int logId, int funId, String data, String extra, OptionBean option) {
        uploads.add(data);
    }

    public void upLoadBasicInfoStaticData(String productId, boolean a, boolean b, String day, boolean newUser, String itemId) {
        uploads.add(TextUtils.join("||", new Object[]{productId, a, b, day, newUser, itemId}));
    }

    public void upLoadStaticData(String data) {
        uploads.add(data);
    }
}
