/*
 * Wraps the Facebook Audience Network rewarded video ad as a RewardVideoProvider that reports to
 * the shared RewardVideoListener with source 5 and the placement id. The constructor creates the
 * ad bound to that id, preLoadRewardVideo starts a load, and the SDK then calls onAdLoaded or
 * onError on this object. Unlike the AdMob provider, the start is reported by showRewardVideo
 * itself. The reward is reported as soon as the video completes, and that also starts loading the
 * next ad.
 */
package com.sellelia.word.friends.ad.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class FacebookRewardVideo extends RewardVideoProvider implements RewardedVideoAdListener {


    private RewardedVideoAd rewardVideoAd;
    private RewardVideoListener listener;
    private String adUnitId;
    private WeakReference<Context> contextRef;

    public FacebookRewardVideo(Context context, RewardVideoListener listener){
        this.listener = listener;
        contextRef = new WeakReference<>(context);
        initFacebookSdk(contextRef.get());
    }

    @Override
    public boolean isRewardVideoReady() {
        boolean isReady = rewardVideoAd != null ? rewardVideoAd.isAdLoaded() : false;
        Log.d("reward_video", "mFacebookRewardVideo is ready = " + isReady);

        return isReady;
    }

    @Override
    public void showRewardVideo() {
        rewardVideoAd.show();
        // Started is reported right after show is requested, not from an SDK callback.
        listener.onVideoStarted(5, adUnitId);
    }


    @Override
    public void preLoadRewardVideo() {
        Log.d("reward_video", "mFacebookRewardVideo != null " + (rewardVideoAd != null));
        Log.d("reward_video", "!mIsLoadingRewardVideo " + !loading);
        Log.d("reward_video", "!mFacebookRewardVideo.isAdLoaded() " + !rewardVideoAd.isAdLoaded());

        // No request is made while an ad is loaded or a load is pending; onAdLoaded and onError
        // clear loading.
        boolean shouldLoad = rewardVideoAd != null && !rewardVideoAd.isAdLoaded() && !loading ;
        if(shouldLoad){
            loading = true;
            rewardVideoAd.loadAd();
        }
    }

    private void initFacebookSdk(Context context){
        Log.d("reward_video", "init facebook SDK");

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            adUnitId = ai.metaData.getString("facebook.rewardedvideoid");

            SharedPreferences prefs = context.getSharedPreferences("WordPuzzle",Context.MODE_PRIVATE);
            // A stored video_id_prefix5 preference overrides the manifest placement id.
            adUnitId = prefs.getString("video_id_prefix5",adUnitId);


            Log.d("reward_video", "initFacebookSDk: ID = " + adUnitId);

            // The id is fixed when the ad is constructed, so it must be resolved first. If the
            // package lookup fails, the ad stays null.
            rewardVideoAd = new RewardedVideoAd(context, adUnitId);
            rewardVideoAd.setAdListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onRewardedVideoCompleted() {
        listener.onVideoRewarded(true, 5, adUnitId);
        // Completion starts the next load at once, so another ad can be ready for the next
        // request.
        preLoadRewardVideo();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onRewardedVideoClosed() {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

        // This must be cleared before preLoadRewardVideo below, or its guard would skip the
        // reload.
        loading = false;

        // The first three consecutive failures each trigger a reload and forward the SDK error
        // message. onAdLoaded resets the count.
        boolean shouldRetry = retryCount < 3;
        if(shouldRetry ) {
            preLoadRewardVideo();
            retryCount++;
            if(listener != null){
                listener.onVideoFailed(5, adError.getErrorMessage());
            }
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {

        loading = false;
        retryCount = 0;
        listener.onVideoReady(5, adUnitId);

    }

    @Override
    public void onAdClicked(Ad ad) {

    }
}
