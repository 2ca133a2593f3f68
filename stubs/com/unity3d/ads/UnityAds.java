// Stand-in for Unity Ads: initialising with a game id makes its "rewardedVideo" placement ready, and a show
// plays through at once (start, then finish COMPLETED), leaving it not ready.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Unlike Unity Ads, nothing loads over the network and the activity is ignored; show reports
 * COMPLETED for any placement id, even when not ready, where real ads depend on the viewer.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT }

    public static String gameId;
    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, final String id, IUnityAdsListener l) {
        gameId = id;
        listener = l;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(id)) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
                } else {
                    ready = true;
                    listener.onUnityAdsReady("rewardedVideo");
                }
            }
        });
    }

    public static void setListener(IUnityAdsListener l) {
        listener = l;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity, final String placementId) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
