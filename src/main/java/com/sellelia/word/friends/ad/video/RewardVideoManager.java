/*
 * Keeps one instance of each ad provider, in array slots indexed by source number, and picks among
 * them by a priority order. preloadAll refreshes that order from the video_choices preference,
 * falling back to DEFAULT_ORDER, and asks each listed provider to load. isAnyReady and showVideo
 * walk the same order and use the first provider that reports ready. The single instance is
 * created by getInstance and lives until reset.
 */
package com.sellelia.word.friends.ad.video;

import android.content.Context;
import android.content.SharedPreferences;

public class RewardVideoManager {

    private static RewardVideoManager instance;
    // Facebook, AdMob, Unity
    public static final int[] DEFAULT_ORDER = { 5, 4, 1 };
    /**
     * isAnyReady and showVideo use the order as last set by preloadAll; before the first
     * preloadAll this is DEFAULT_ORDER.
     */
    private int[] order = DEFAULT_ORDER;
    private RewardVideoProvider[] providers;
    private RewardVideoListener listener;
    private SharedPreferences prefs;


    private RewardVideoManager(Context context, RewardVideoListener listener){
        this.listener = listener;
        // Provider slots: 1 = Unity, 4 = AdMob, 5 = Facebook
        providers = new RewardVideoProvider[6];

        providers[1] = new UnityRewardVideo(context, listener);

        providers[4] = new AdmobRewardVideo(context, listener);

        providers[5] = new FacebookRewardVideo(context, listener);

        prefs = context.getApplicationContext().getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
    }

    /**
     * Context and listener are used only on the first call; later calls return the existing
     * manager with its original providers and listener.
     */
    public static RewardVideoManager getInstance(Context context, RewardVideoListener listener){
        if(instance == null){
            instance = new RewardVideoManager(context, listener);
        }

        return instance;
    }

    /**
     * The next getInstance after this builds a new manager with new providers.
     */
    public static void reset() {
        instance = null;
    }

    private void loadOrder() {
        // A stored "4,1" gives {4,1}: AdMob is tried first, then Unity, and Facebook is left out.
        // An empty or missing value parses to an empty array and falls back to the default.
        order = parseOrder(prefs.getString("video_choices", ""));
        if (order.length == 0) {
            order = DEFAULT_ORDER;
        }
    }

    public void showVideo(){
        RewardVideoProvider videoProvider = findReadyProvider();
        if (videoProvider != null) {

            // When no provider is ready, nothing is shown and no callback is made.
            videoProvider.showRewardVideo();
        }
    }

    public boolean isAnyReady(){

        for (int index : order) {

            RewardVideoProvider videoProvider = providerAt(index);
            if (videoProvider == null) {
                continue;
            }

            if (videoProvider.isRewardVideoReady()) {
                return true;
            }
        }

        return false;
    }

    public void preloadAll(){
        loadOrder();
        for (int index : order) {

            RewardVideoProvider videoProvider = providerAt(index);

            if (videoProvider != null) {
                videoProvider.preLoadRewardVideo();
            }
        }
    }


    private RewardVideoProvider findReadyProvider(){

        for (int index : order) {

            RewardVideoProvider videoProvider = providerAt(index);
            if (videoProvider == null) {
                continue;
            }

            if (videoProvider.isRewardVideoReady()) {
                return videoProvider;
            }
        }

        return null;
    }

    private RewardVideoProvider providerAt(int index) {
        // Numbers outside 0..5, and the empty slots 0, 2 and 3, give null, so unknown entries in
        // the stored order are skipped instead of failing.
        return index >= 0 && index < providers.length ? providers[index] : null;
    }


    /**
     * Entries are split on commas and not trimmed. "5, 4" or any non-numeric entry makes
     * Integer.valueOf throw NumberFormatException, which reaches the caller of preloadAll.
     */
    public static int[] parseOrder(String str) {
        int[] order;
        if (str.length() > 0) {
            String[] idxs = str.split(",");
            order = new int[idxs.length];
            for (int i = 0; i < idxs.length; i++)
                order[i] = Integer.valueOf(idxs[i]);
        } else {
            order = new int[]{};
        }
        return order;
    }

}
