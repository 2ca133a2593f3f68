/*
 * Gathers device facts into a multi-line text report. The report draws on platform Build fields,
 * data-partition statistics, the runtime heap limit and identifiers from the statistics and
 * HTTP-header helper libraries. Each value is read fresh on every call, with no caching.
 */
package com.sellelia.word.friends.e;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.utiltool.Machine;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;

public class DeviceInfo {
    public static String getImei(Context context) {
        // A null IMEI is turned into "", so callers and the report never see null.
        String id = Machine.getIMEI(context);
        if (id == null) {
            id = "";
        }
        return id;
    }
	public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        // The block size is cast to long before multiplying, because an int product would
        // overflow above 2 GB.
        return (long)statFs.getBlockSize() * statFs.getBlockCount();
    }

    /**
     * Counts only the blocks available to the app, with the same long cast as in getTotalStorage
     * to avoid overflow.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        return (long)statFs.getBlockSize() * statFs.getAvailableBlocks();
    }
    
	/**
	 * Each entry starts with a newline, so the result begins with "\n" and has one line per key.
	 */
	public static String buildDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();

        builder.append("\nNetwork=").append(AppUtils2.isNetworkConnected(context));
		builder.append("\nProduct=").append(Build.PRODUCT);
		builder.append("\nPhoneModel=").append(Build.MODEL);
		builder.append("\nROM=").append(Build.DISPLAY);
		builder.append("\nBoard=").append(Build.BOARD);
		builder.append("\nDevice=").append(Build.DEVICE);
		builder.append("\nDensity=").append(context.getResources().getDisplayMetrics().density);
		builder.append("\nPackageName=").append(context.getPackageName());
        builder.append("\nAndroidVersion=").append(Build.VERSION.RELEASE);

        // Despite the Mem labels, both values are data-partition storage, converted to whole
        // megabytes by integer division; for example, 32,000,000,000 bytes show as 30517MB.
        builder.append("\nTotalMemSize=").append(getTotalStorage() / 1024 / 1024).append("MB");
        builder.append("\nFreeMemSize=").append(getAvailableStorage() / 1024 / 1024).append("MB");
        // maxMemory is the heap limit of this VM; for example, 268435456 bytes show as 256MB.
        builder.append("\nRom App Heap Size=").append(Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024))).append("MB");

        builder.append("\nGoid=").append(StatisticsManager.getGOID(context));
        builder.append("\nIMEI=").append(getImei(context));
        builder.append("\nAndroidId=").append(GoHttpHeadUtil.getAndroidId(context));
        builder.append("\nCountry=").append(GoHttpHeadUtil.getLocal(context));

        return builder.toString();
    }
}
