/*
 * Connects the game's Unity-side ad manager to the Android ad code. handleMessage takes numbered
 * messages and passes them to the AdManager singleton for module ads and to RewardVideoManager for
 * reward videos, places banner views, and sends results back through sendUnityMessage. onAttach
 * must run before any message is handled, because it creates both managers and the banner reload
 * task. onDetach drops both singletons. case 4304 stores the video and level ids that
 * onVideoStarted later reads, and the reward-video callbacks upload statistics before they report
 * to Unity.
 */
package com.sellelia.word.friends.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sellelia.word.friends.R;
import com.sellelia.word.friends.ad.video.RewardVideoListener;
import com.sellelia.word.friends.ad.video.RewardVideoManager;
import com.sellelia.word.friends.e.AdEventHandler;
import com.sellelia.word.friends.e.AppUtils2;
import com.sellelia.word.friends.e.FeatureBase;
import com.sellelia.word.friends.statistics.StatisticsUploader;
import com.jiubang.commerce.ad.AdSdkApi;

public class AdHandler extends FeatureBase implements RewardVideoListener {
    AdManager adManager;
    RewardVideoManager rewardManager;
    /**
     * Set from arg1 of case 4304 and sent as the extra field of the video-start statistic.
     */
    int rewardVideoId;
    /**
     * -1 means no level is pending. case 4304 sets it, and onVideoStarted uploads it once and then
     * sets it back to -1.
     */
    int rewardLevelId = -1;

    @Override
    protected void onAttach() {
        adManager = AdManager.getInstance(activity);
        rewardManager = RewardVideoManager.getInstance(activity, this);
        rewardManager.preloadAll();
        // Posted on AdEventHandler by case 10, it reloads the banner once and sets reloaded, which
        // ends further scheduling.
        reloadTask = new Runnable() {
            @Override
            public void run() {
                Log.d("AD_SDK", "mopub刷新: 请求了mopub");
                AdManager.getInstance(activity).reloadBanner();
                reloaded = true;
                bannerReady = true;
            }
        };
        // Cleared on each attach so the banner reload can be scheduled again after a new
        // attachment.
        reloaded = false;
        bannerReady = false;
    }

    private boolean reloaded;
    /**
     * Public and static, and set true only by reloadTask, so it shows whether the timed reload has
     * happened since the last attach.
     */
    public static boolean bannerReady;
    private Runnable reloadTask;

    @Override
    protected void onDetach() {
        // Clearing the singletons makes the next getInstance build new managers for the next
        // activity.
        AdManager.resetInstance();
        RewardVideoManager.reset();
    }

    @Override
    public boolean handleMessage(final Activity activity, Message msg) {
        // Returns true for handled cases. case 20 and unknown codes return false.
        switch (msg.what) {
            case 20:
                // Sends arg1 to Unity as the message code and arg2 as its first argument. msg.obj
                // must not be null, because toString is called on it.
                String networkName = msg.obj.toString();
                sendUnityMessage(msg.arg1, msg.arg2, 0, networkName);
                return false;
            case 15:
                // Calling equals on the literal lets a null msg.obj fall through to return true.
                if ("switch_ad_toast".equals(msg.obj)) {
                    // Any nonzero arg1 turns ad toasts on, and 0 turns them off.
                    AdManager.adToastEnabled = msg.arg1 != 0;
                } else if ("enable_sdk_log:Ad_SDK".equals(msg.obj)) {
                    AdSdkApi.setEnableLog(true);
                }
                return true;
            case 4300:
                adManager.loadAd(msg.arg1);
                return true;
            case 4301:
                Log.d("ad_sdk", "handleMessage: 收到unity展示广告消息 ， " + " msg.arg1 = " + msg.arg1);
                adManager.showAd(msg.arg1, msg.arg2);
                return true;
            case 4302:
                adManager.cancelAd(msg.arg1);
                return true;
            case 4303:
                Log.d("reward_video", "handleMessage: CHECK_REWARDED_VIDEO_STATE is call ");
                Log.d("reward_video", "handleMessage: mRewardVideoManager.isRewardVideoReady() = " + rewardManager.isAnyReady());
                // If a video is ready, the reply is sent at once with the caller's args.
                // Otherwise, preloading starts only when online, and the reply comes later through
                // onVideoReady.
                if (rewardManager.isAnyReady()) {
                    sendUnityMessage(4308, msg.arg1, msg.arg2, "");
                } else if (AppUtils2.isNetworkConnected(this.activity)) {
                    rewardManager.preloadAll();
                }
                return true;
            case 4304:
                // Both ids are kept for onVideoStarted, since showing the video reports back
                // asynchronously.
                rewardVideoId = msg.arg1;
                rewardLevelId = msg.arg2;
                Log.d("StatisticsManager", "handleMessage: rewardVideoLevelID = " + rewardLevelId);
                if (rewardManager.isAnyReady()) {
                    rewardManager.showVideo();
                } else if (AppUtils2.isNetworkConnected(this.activity)) {
                    rewardManager.preloadAll();
                } else {
                    // Offline with no video ready, the user gets only a toast and no message goes
                    // to Unity.
                    Toast.makeText(this.activity, R.string.connect_network_alert, Toast.LENGTH_SHORT).show();
                }
                return true;
            case 7:
                Log.d("ad_sdk", "handleMessage: 向unity发送广告加载完成消息 ，  msg.arg1 = " + msg.arg1);
                sendUnityMessage(4305, msg.arg1, msg.arg2, "");
                return true;
            case 8:
                // In cases 8 and 9, a positive arg2 names a module to load next, and 0 or less
                // skips loading. Only case 8 also preloads reward videos.
                if (msg.arg2 > 0) {
                    adManager.loadAd(msg.arg2);
                }
                sendUnityMessage(4306, msg.arg1, msg.arg2, "");
                rewardManager.preloadAll();
                return true;
            case 9:
                if (msg.arg2 > 0) {
                    adManager.loadAd(msg.arg2);
                }
                sendUnityMessage(4307, msg.arg1, msg.arg2, "");
                return true;
            case 10:
                Log.d("ad_sdk", "handleMessage: 收到unity展示BANNER广告消息 ， " + " msg.arg1 = " + msg.arg1);
                // Scheduling stops once reloadTask has run, because it sets reloaded. Until
                // then, removing before posting keeps one pending task, and each banner shown
                // restarts the countdown.
                if (!reloaded) {
                    SharedPreferences sp = activity.getSharedPreferences("WordPuzzle", Context.MODE_PRIVATE);
                    // The delay is in seconds, and the default -1 means no reload is scheduled.
                    // For example, a stored 30 posts the task after 30000 ms.
                    int delay = sp.getInt("bot_banner_reload_delay", -1);
                    Log.d("ad_sdk", "handleMessage: delay = " + delay);
                    if (delay >= 0) {
                        AdEventHandler handler = AdEventHandler.getInstance(activity);
                        handler.removeCallbacks(reloadTask);
                        handler.postDelayed(reloadTask, delay * 1000);
                    }
                }
                final FrameLayout bannerContainer = this.activity.findViewById(R.id.banner_container);
                final int bannerId = msg.arg1;
                final View bannerView = (View) msg.obj;
                // The container holds one banner at a time, so an earlier one is removed first.
                bannerContainer.removeAllViews();
                bannerView.setTag("Banner");
                bannerContainer.addView(bannerView);
                // The height is known only after layout. The listener removes itself so Unity gets
                // one height report per banner shown.
                bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        sendUnityMessage(4306, bannerId, bannerView.getHeight(), "");
                    }
                });
                return true;
            case 19:
                FrameLayout bannerContainer1 = this.activity.findViewById(R.id.banner_container);
                // Finds the view by the "Banner" tag set in case 10, so hiding does nothing if no
                // banner was added.
                View adView = bannerContainer1.findViewWithTag("Banner");
                if (adView != null) {
                    bannerContainer1.removeView(adView);
                }
                sendUnityMessage(4307, msg.arg1, msg.arg2, "");
                return true;
        }
        return false;
    }

    /**
     * Every reply goes to the Unity object "AdManager" and its method "HandleMessage".
     */
    public void sendUnityMessage(int what, int arg1, int arg2, String data) {
        controller.sendUnityMessage("AdManager", "HandleMessage", what, arg1, arg2, data);
    }

    @Override
    public void onVideoReady(int id, @Nullable String details) {
        // Null details become "" before they are uploaded or sent.
        String details2 = details != null ? details : "";
        // Without an activity, neither the statistic nor the Unity message is sent.
        if (activity != null) {
            StatisticsUploader.getInstance(activity).upload103Statistics("word_video_ready", details2, id, "");
            sendUnityMessage(4308, id, 0, details2);
        }
    }


    @Override
    public void onVideoStarted(int id, @Nullable String details) {
        String details2 = details != null ? details : "";
        if (activity != null) {
            StatisticsUploader.getInstance(activity).upload103Statistics("word_video_start", details2, id, rewardVideoId + "");
            // The level statistic is sent for the first start after case 4304 only, because it is
            // reset right after.
            if (rewardLevelId >= 0) {
                StatisticsUploader.getInstance(activity).upload103Statistics("word_video_level", "", rewardLevelId, "");
                rewardLevelId = -1;
            }
            sendUnityMessage(4309, id, 0, details2);
        }
    }

    @Override
    public void onVideoRewarded(boolean success, int id, @Nullable String details) {
        // Success is sent as 1 or 0. details is passed as given and may be null here, unlike the
        // other callbacks.
        sendUnityMessage(4310, id, success ? 1 : 0, details);
    }

    @Override
    public void onVideoFailed(int id, String details) {
        // Failure reports only the code, with zeros and an empty string instead of the id and
        // details.
        sendUnityMessage(4311, 0, 0, "");
    }
}
