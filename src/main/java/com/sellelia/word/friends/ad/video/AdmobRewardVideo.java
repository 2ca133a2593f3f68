/*
 * Wraps the AdMob rewarded video ad as one RewardVideoProvider. The constructor reads the ad unit
 * id and creates the ad, preLoadRewardVideo starts a load, and the SDK calls the listener methods
 * of this same object. Load results, start and reward go to the shared RewardVideoListener tagged
 * with source 4 and the ad unit id. A reward is reported only when the ad closes, and only if
 * onRewarded fired during that showing.
 */
package com.sellelia.word.friends.ad.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.ref.WeakReference;

public class AdmobRewardVideo extends RewardVideoProvider implements RewardedVideoAdListener {

    private RewardedVideoAd rewardVideoAd;
    private RewardVideoListener listener;
    private String adUnitId;
    private AdRequest adRequest;
    /**
     * Set by onRewarded and consumed by onRewardedVideoAdClosed, so a reward is reported at most
     * once per showing, at close time.
     */
    private boolean rewardEarned;
    private WeakReference<Context> contextRef;

    public AdmobRewardVideo(Context context, RewardVideoListener listener){
        this.listener = listener;
        // The context is read at once during construction, while the caller still holds it
        // strongly.
        contextRef = new WeakReference<>(context);
        initAdmobSdk(contextRef.get());
    }

    @Override
    public boolean isRewardVideoReady(){
        // If initAdmobSdk failed, the ad is null, so this reports not ready instead of throwing.
        return rewardVideoAd != null  ? rewardVideoAd.isLoaded() : false;
    }

    @Override
    public void showRewardVideo() {
        rewardVideoAd.show();

    }

    @Override
    public void preLoadRewardVideo(){

        // No request is made if init failed, an ad is already loaded, or a load is in flight;
        // loading is cleared by the load and failure callbacks.
        boolean shouldLoad = rewardVideoAd != null && !rewardVideoAd.isLoaded() && !loading;
        if(shouldLoad){
            loading = true;

            rewardVideoAd.loadAd(adUnitId, adRequest);
        }
    }

    private void initAdmobSdk(Context context){
        // Any exception here, including one from missing manifest meta-data, is printed and
        // swallowed; if it happens before the ad is created, rewardVideoAd stays null and the
        // other methods treat this provider as unavailable.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            adUnitId = ai.metaData.getString("admob.rewardedvideoid");

            SharedPreferences prefs = context.getSharedPreferences("WordPuzzle",Context.MODE_PRIVATE);
            // A value stored under video_id_prefix4 in the WordPuzzle preferences overrides the
            // manifest id; with none stored the manifest id is kept.
            adUnitId = prefs.getString("video_id_prefix4",adUnitId);


            Log.d("reward_video", "initAdmobSDk: ID = " + adUnitId);

            rewardVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            adRequest = new AdRequest.Builder().build();
            rewardVideoAd.setRewardedVideoAdListener(this);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

        loading = false;
        // A successful load resets the retry budget, so a later run of failures again gets three
        // retries.
        retryCount = 0;

        listener.onVideoReady(4, adUnitId);
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

        listener.onVideoStarted(4, adUnitId);
        // Cleared at start so that a reward flag left from an earlier showing cannot be reported
        // for this one.
        rewardEarned = false;

    }

    @Override
    public void onRewardedVideoAdClosed() {

        if(rewardEarned){
            listener.onVideoRewarded(true, 4, adUnitId);
            rewardEarned = false;
        }

    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        // This must be cleared before preLoadRewardVideo is called below, because its guard skips
        // the request while loading is true.
        loading = false;

        // retryCount counts consecutive failures. Each of the first three starts a new load and
        // passes the error code to the listener as text. From the fourth on, nothing is done until
        // a successful load resets the count.
        boolean shouldRetry = retryCount < 3;
        if(shouldRetry){
            preLoadRewardVideo();
            retryCount++;
            if(listener != null){
                listener.onVideoFailed(4, String.valueOf(errorCode));
            }
        }

    }
}
