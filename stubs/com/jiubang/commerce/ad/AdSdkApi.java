// Stand-in for the GOMO ad SDK's entry point (com.jiubang.commerce.ad.AdSdkApi): keeps what it is sent and, once
// initialised, answers each load on the main thread with one online ad of the kind a test chose (a banner by default).
package com.jiubang.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.params.AdSdkParamsBuilder;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jiubang.commerce.dyload.update.AbsClientParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each load only after initSDK and drops earlier ones with no callback. A kind from
 * setNextAd is read and cleared when the load is made, not when the answer arrives. The answer is
 * posted later to the main thread: FAIL gives onAdFail(-1), and any other kind gives one wrapped
 * ad under type 2, with a Facebook interstitial reported as online type 2. Each ad's show, click
 * and, where the relay handles it, close events reach the request's listener.
 */
public class AdSdkApi {
    /** Answers for setNextAd besides online types 1 (AdMob banner), 2 (AdMob interstitial), 3 (Facebook native). */
    public static final int FAIL = -1, FACEBOOK_INTERSTITIAL = -2;

    public static boolean enableLog, initialized;
    public static Context context;
    public static String packageName, goId, googleAdId, channel;
    public static AbsClientParams clientParams;
    public static final List<AdSdkParamsBuilder> requests = new ArrayList<>();
    /** "show|moduleKey|virtualModuleId|AdClass" or "click|..." per statistic call. */
    public static final List<String> statistics = new ArrayList<>();
    private static final SparseIntArray nextAds = new SparseIntArray();

    /** The next load for moduleId answers with this kind instead of a banner (once). */
    public static void setNextAd(int moduleId, int onlineAdvType) {
        nextAds.put(moduleId, onlineAdvType);
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void initSDK(Context c, String pkg, String goid, String googleId, String ch, AbsClientParams params) {
        context = c;
        packageName = pkg;
        goId = goid;
        googleAdId = googleId;
        channel = ch;
        clientParams = params;
        initialized = true;
    }

    public static void setGoogleAdvertisingId(Context c, String id) {
        googleAdId = id;
    }

    public static void loadAdBean(final AdSdkParamsBuilder p) {
        if (!initialized) return;
        requests.add(p);
        final int kind = nextAds.get(p.moduleId, 1);
        nextAds.delete(p.moduleId);
        if (enableLog) Log.d("AdSdkApi", "loadAdBean moduleId=" + p.moduleId + " answer=" + kind);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (kind == FAIL) {
                    p.listener.onAdFail(FAIL);
                    return;
                }
                List<SdkAdSourceAdWrapper> ads = new ArrayList<>();
                ads.add(new SdkAdSourceAdWrapper(newAd(p, kind)));
                BaseModuleDataItemBean item = new BaseModuleDataItemBean(p.moduleId, kind == FACEBOOK_INTERSTITIAL ? 2 : kind);
                p.listener.onAdInfoFinish(true, new AdModuleInfoBean(2, item, new SdkAdSourceAdInfoBean(ads)));
            }
        });
    }

    private static Object newAd(AdSdkParamsBuilder p, int kind) {
        switch (kind) {
            case 2:
                com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(p.context);
                interstitial.setAdListener(new GmsRelay(interstitial, p.listener));
                return interstitial;
            case FACEBOOK_INTERSTITIAL:
                InterstitialAd fbInterstitial = new InterstitialAd(p.context);
                fbInterstitial.setAdListener(new FbRelay(p.listener));
                return fbInterstitial;
            case 3:
                NativeAd nativeAd = new NativeAd();
                nativeAd.setAdListener(new FbRelay(p.listener));
                nativeAd.loadAd();
                return nativeAd;
            default:
                AdView banner = new AdView(p.context);
                banner.setAdSize(p.admobAdConfig.adSize);
                banner.setAdListener(new GmsRelay(banner, p.listener));
                return banner;
        }
    }

    public static void sdkAdShowStatistic(Context c, BaseModuleDataItemBean item, SdkAdSourceAdWrapper ad, String key) {
        record("show", item, ad, key);
    }

    public static void sdkAdClickStatistic(Context c, BaseModuleDataItemBean item, SdkAdSourceAdWrapper ad, String key) {
        record("click", item, ad, key);
    }

    private static void record(String what, BaseModuleDataItemBean item, SdkAdSourceAdWrapper ad, String key) {
        statistics.add(what + "|" + key + "|" + item.getVirtualModuleId() + "|" + ad.getAdObject().getClass().getSimpleName());
    }

    /** Passes an AdMob ad's events on to the module's listener. */
    private static class GmsRelay extends AdListener {
        final Object ad;
        final AdSdkManager.ILoadAdvertDataListener listener;

        GmsRelay(Object ad, AdSdkManager.ILoadAdvertDataListener listener) {
            this.ad = ad;
            this.listener = listener;
        }

        @Override
        public void onAdImpression() {
            listener.onAdShowed(ad);
        }

        @Override
        public void onAdClicked() {
            listener.onAdClicked(ad);
        }

        @Override
        public void onAdClosed() {
            listener.onAdClosed(ad);
        }
    }

    /** Passes a Facebook ad's events on to the module's listener. */
    private static class FbRelay implements InterstitialAdListener {
        final AdSdkManager.ILoadAdvertDataListener listener;

        FbRelay(AdSdkManager.ILoadAdvertDataListener listener) {
            this.listener = listener;
        }

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            listener.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            listener.onAdShowed(ad);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            listener.onAdClosed(ad);
        }
    }
}
