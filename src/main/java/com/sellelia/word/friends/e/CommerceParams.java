/*
 * Supplies client parameters to the AbsClientParams base class of an external update library. The
 * two ids come from string resources, the upgrade flag is fixed at false, and the install time is
 * held in the "mytest" preferences. That time is the moment of the first getInstalledTime call,
 * not of the actual install.
 */
package com.sellelia.word.friends.e;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellelia.word.friends.R;
import com.jiubang.commerce.dyload.update.AbsClientParams;

public class CommerceParams extends AbsClientParams{

    private Context appContext;
    private SharedPreferences prefs;

    /**
     * Keeps the context exactly as given; the resources and the preferences file are both read
     * through it.
     */
    public CommerceParams(Context context) {
        appContext = context;
        prefs = appContext.getSharedPreferences("mytest", Context.MODE_PRIVATE);
    }

    @Override
    public String getCid() {
        return appContext.getString(R.string.cfg_commerce_cid);
    }

    @Override
    public String getEntranceId() {
        return appContext.getString(R.string.cfg_commerce_entrance_id);
    }

    @Override
    public boolean getIsUpgrade() {
        return false;
    }

    /**
     * The first call stores the current time and later calls return that same stored value. commit
     * writes synchronously, so loadInstalledTime already sees the new value on that first call.
     */
    @Override
    public long getInstalledTime() {
        if (!isInstallTimeSaved()) {
            saveInstalledTime(System.currentTimeMillis());
        }
        return loadInstalledTime();
    }

    private boolean isInstallTimeSaved() {
        return prefs.contains("installed_time");
    }

    private long loadInstalledTime() {
        return prefs.getLong("installed_time", 0);
    }

    private void saveInstalledTime(long time) {
        prefs.edit().putLong("installed_time", time).commit();
    }

}
