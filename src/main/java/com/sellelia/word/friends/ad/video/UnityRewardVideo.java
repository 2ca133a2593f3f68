/*
 * Adapts the Unity Ads SDK, driven through static UnityAds calls, to RewardVideoProvider with
 * source 1. Initialization leaves loading to the SDK, so preLoadRewardVideo does nothing and
 * readiness is asked of UnityAds directly. Results arrive in the inner listener, which forwards
 * them to the callback with a null extra message. Only a completed showing of the rewardedVideo
 * placement counts as rewarded.
 */
package com.sellelia.word.friends.ad.video;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;

public class UnityRewardVideo extends RewardVideoProvider {

    private UnityAdsListener unityListener = new UnityAdsListener();
    private RewardVideoListener callback;
    private WeakReference<Activity> activityRef;

    public UnityRewardVideo(Context context, RewardVideoListener callback){
        this.callback = callback;
        // The context must be an Activity, or this cast throws ClassCastException; showRewardVideo
        // later passes the Activity to UnityAds.show.
        activityRef = new WeakReference<>((Activity)context);
        initUnity(activityRef.get());
    }

    @Override
    public boolean isRewardVideoReady() {
        boolean isReady = UnityAds.isReady();
        Log.d("reward_video", "Unity is ready = " + isReady);
        return isReady;
    }

    @Override
    public void showRewardVideo() {
        UnityAds.show(activityRef.get(), "rewardedVideo");
    }

    @Override
    public void preLoadRewardVideo() {
    }

    private void initUnity(Activity activity){

        SharedPreferences prefs = activity.getSharedPreferences("WordPuzzle",Context.MODE_PRIVATE);
        // The game id comes only from the WordPuzzle preferences under video_id_prefix1; unlike
        // the other providers, no manifest value is read.
        String gameId = prefs.getString("video_id_prefix1","YOUR_UNITY_GAME_ID");


        Log.d("reward_video", "initUnity: ID = " + gameId);

        UnityAds.initialize (activity, gameId, unityListener);
        UnityAds.setListener(unityListener);
    }


    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            if(callback != null){
                // This fires for whichever placement becomes ready, since placementId is not
                // checked here.
                callback.onVideoReady(1, null);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            if(callback != null){
                callback.onVideoStarted(1, null);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

            // Skipped or errored finishes, and finishes of other placements, produce no callback
            // at all.
            if((finishState == UnityAds.FinishState.COMPLETED) && placementId.equals("rewardedVideo")){

                if(callback != null){
                    callback.onVideoRewarded(true, 1, null);
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {

            if(callback != null){
                callback.onVideoFailed(1, message);
            }
        }
    }
}
