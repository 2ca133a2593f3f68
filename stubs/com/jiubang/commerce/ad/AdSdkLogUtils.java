// Stand-in for the GOMO ad SDK's log helper: describes the failure codes the stand-in SDK reports.
package com.jiubang.commerce.ad;

public class AdSdkLogUtils {
    public static String getFailStatusDescription(int code) {
        return (code == AdSdkApi.FAIL ? "no ad" : "unknown failure") + " (" + code + ")";
    }
}
