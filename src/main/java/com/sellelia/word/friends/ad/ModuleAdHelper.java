/*
 * Loads an ad for one ad module through the ad SDK, keeps the module info the SDK returns, and
 * later shows or hides that ad, mostly by posting events to AdEventHandler. startLoad resets state
 * and runs a retry task that waits in 5-second steps until AdManager.sdkInitialized is true and
 * then calls requestAd. The SDK reports back through this object's listener callbacks. loadState
 * tracks progress: 0 after reset, negative while waiting, 1 while requesting, 2 once info arrives,
 * 3 when shown, 4 when closed and -3 on failure. showAd and hideAd do nothing until onAdInfoFinish
 * has filled moduleInfo.
 */
package com.sellelia.word.friends.ad;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.sellelia.word.friends.GameApplication;
import com.sellelia.word.friends.R;
import com.sellelia.word.friends.e.AdEventHandler;
import com.google.android.gms.ads.AdView;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.AdSdkLogUtils;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.params.AdSdkParamsBuilder;
import com.jiubang.commerce.ad.params.AdSet;
import com.jiubang.commerce.ad.sdk.AdmobAdConfig;
import com.jiubang.commerce.ad.sdk.FacebookAdConfig;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jiubang.commerce.buychannel.BuyChannelApi;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the SDK listener for one module, so each module id needs its own instance for
 * callbacks and state to stay apart.
 */
class ModuleAdHelper implements AdSdkManager.ILoadAdvertDataListener {
  ModuleAdHelper(Context context, int moduleId, int moduleKey) {
    this.context = context;
    this.moduleId = moduleId;
    // Stored as a string because the params builder and the statistic calls take the key in that
    // form.
    this.moduleKey = String.valueOf(moduleKey);
  }

  Context context;
  AdModuleInfoBean moduleInfo;
  /**
   * nextModuleId is set by showAd and read only by onAdShowed and onAdClosed to fill event data.
   */
  int moduleId, nextModuleId;
  protected int requestType;
  /**
   * Holds a label only for interstitial and native shows, and onAdShowed toasts it when
   * AdManager.adToastEnabled is set.
   */
  String showTag;
  String moduleKey;
  boolean imageLoaded;
  Runnable retryTask;
  /**
   * See the overview for the meaning of each value; -3 both marks failure and stops the retry
   * task.
   */
  int loadState;

  void startLoad(int requestType) {
    Log.d("DWM", "GomoAdHelper.loadAdBean:  moduleId=" + moduleId);
    this.requestType = requestType;
    // Built once and reused, so postDelayed(this) re-posts the same instance that reads the
    // current loadState.
    if (retryTask == null) {
      retryTask = new Runnable() {
        @Override
        public void run() {
          // 加载失败(-3)后不再重试
          if (loadState <= 0 && loadState != -3) {
            if (!AdManager.sdkInitialized) {
              // Each wait lowers loadState by one. From 0 it goes to -1, -2 and then -3, and -3
              // fails the check above, so at most three delayed retries (about 15 seconds) run
              // before waiting stops.
              --loadState;
              AdEventHandler handler = AdEventHandler.getInstance(context);
              if (handler != null) handler.postDelayed(this, 5000L);
            } else {
              // Setting 1 before requesting makes any later run of this task skip, because the
              // check needs loadState <= 0.
              loadState = 1;
              requestAd(ModuleAdHelper.this.requestType);
            }
          }
        }
      };
    }
    // Clearing moduleInfo before the request keeps showAd from showing the previous load's ad
    // while the new one is pending.
    loadState = 0;
    moduleInfo = null;
    imageLoaded = false;
    retryTask.run();
  }

  public void requestAd(int type) {
    AdSet.Builder adSet = new AdSet.Builder();
    // 构建banner广告的builder
    Integer buyChannel = BuyChannelApi.getBuyChannelBean(context).a();
    // Passing this as the listener routes every result of this request to the callbacks below;
    // banner sizes are set for both the AdMob and Facebook sources.
    AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, moduleId, GameApplication.getBuyChannel(), buyChannel, moduleKey, this)
        .isRequestData(true)
        .admobAdConfig(new AdmobAdConfig(com.google.android.gms.ads.AdSize.BANNER))
        .facebookAdConfig(new FacebookAdConfig(AdSize.BANNER_HEIGHT_50));
    // 设置 SDK 支持的广告类型
    switch (type) {
      // requestType 1, given to startLoad, limits the request to the single ad type pair built
      // here.
      case 1:
        // 只支持指定的广告类型
        adSet.add(new AdSet.AdType(39, -1));
        builder.supportAdTypeArray(adSet.build());
        break;
      // Any other requestType leaves the supported types unset.
      default:
        // 传入空的过滤集合
        AdSet emptyFilter = new AdSet.Builder().build();
        builder.filterAdSourceArray(emptyFilter);
        break;
    }
    // 请求拉取广告
    AdSdkApi.loadAdBean(builder.build());
  }

  void showAd(int nextid) {
    Log.d("DWM", "GomoAdHelper.showAd:  moduleId=" + moduleId + " nextModuleId=" + nextid);
    showTag = null;
    // Stored even when moduleInfo is null, so the later show and close events still use the latest
    // value.
    nextModuleId = nextid;
    // 判断获取到的广告是否对象为空
    if (moduleInfo == null) {
      return;
    }
    // 只支持在线广告的展示
    if (moduleInfo.getAdType() != 2) {
      // Any ad type other than 2 throws here rather than returning, so the exception reaches the
      // caller.
      throw new UnsupportedOperationException("GomoAdHelper.showOnlineApiOrOfflineAds is not yet implemented.");
    } else {
      // 获取广告内容实体类
      BaseModuleDataItemBean dataItemBean = moduleInfo.getModuleDataItemBean();
      if (dataItemBean != null) {
        // 获取广告源数据
        SdkAdSourceAdInfoBean adSource = moduleInfo.getSdkAdSourceAdInfoBean();
        if (adSource != null) {
          List<SdkAdSourceAdWrapper> wrappers = adSource.getAdViewList();
          if (wrappers != null) {
            int advType = dataItemBean.getOnlineAdvType();
            // The loop returns on the first wrapper whose object fits advType, so at most one ad
            // is shown per call.
            for (SdkAdSourceAdWrapper wrapper : wrappers) {
              Object adViewObj = wrapper.getAdObject();
              switch (advType) {
                case 1:
                  // Banners are not shown here: event 10 hands the view to the handler, and the
                  // show statistic is recorded at this point.
                  if (adViewObj instanceof AdView || adViewObj instanceof com.facebook.ads.AdView || adViewObj instanceof MoPubView) {
                    AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(), wrapper, moduleKey);
                    Log.d("DWM", "GomoAdHelper.showAd: banner ad");
                    AdEventHandler handler = AdEventHandler.getInstance(context);
                    if (handler != null) {
                      handler.sendEventWithData(10, moduleId, 0, adViewObj);
                    }
                    return;
                  }
                  break;
                case 2:
                  // Interstitials show themselves, and their show statistic is recorded later in
                  // onAdShowed when the SDK reports the display.
                  if (adViewObj instanceof InterstitialAd) {
                    Log.d("DWM", "GomoAdHelper.showAd: facebook fullscreen ad");
                    showTag = "showAd: facebook";
                    ((InterstitialAd) adViewObj).show();
                    return;
                  } else if (adViewObj instanceof com.google.android.gms.ads.InterstitialAd) {
                    Log.d("DWM", "GomoAdHelper.showAd: admob fullscreen ad");
                    showTag = "showAd: admob";
                    ((com.google.android.gms.ads.InterstitialAd) adViewObj).show();
                    return;
                  }
                  break;
                case 3:// 适配facebook原生广告
                  if (adViewObj instanceof NativeAd) {
                    // The statistic is recorded before the isAdLoaded check, so it counts even
                    // when nothing is rendered.
                    AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(), wrapper, moduleKey);
                    Log.d("DWM", "GomoAdHelper.showAd: facebook native ad");
                    showTag = "showAd: facebook native";
                    NativeAd nativeAd = (NativeAd) adViewObj;
                    if (nativeAd.isAdLoaded()) renderNativeBanner(nativeAd, moduleId);
                    return;
                  }
                  break;
                default:
                  break;
              }
            }
          }
        }
      }
    }
  }

  public void hideAd() {
    if (moduleInfo == null) {
      return;
    }
    // Event 19 with no view is posted for every ad type once moduleInfo exists, before the checks
    // below.
    if (AdEventHandler.getInstance(context) != null)
      AdEventHandler.getInstance(context).sendEventWithData(19, moduleId, 0, null);
    // 只处理在线广告
    if (moduleInfo.getAdType() != 2) {
      return;
    }
    // 获取广告内容实体类
    BaseModuleDataItemBean dataItemBean = moduleInfo.getModuleDataItemBean();
    if (dataItemBean == null) {
      return;
    }
    // 获取广告源数据
    SdkAdSourceAdInfoBean adSource = moduleInfo.getSdkAdSourceAdInfoBean();
    if (adSource == null) {
      return;
    }
    List<SdkAdSourceAdWrapper> wrappers = adSource.getAdViewList();
    if (wrappers == null) {
      return;
    }
    int advType = dataItemBean.getOnlineAdvType();
    for (SdkAdSourceAdWrapper wrapper : wrappers) {
      Object adViewObj = wrapper.getAdObject();
      switch (advType) {
        case 1:
          // For banners a second event 19 carries the view object so the handler can remove that
          // specific view.
          if (adViewObj instanceof AdView
              || adViewObj instanceof com.facebook.ads.AdView || adViewObj instanceof MoPubView) {
            Log.d("DWM", "GomoAdHelper.hideAd: admob banner ad");
            AdEventHandler handler = AdEventHandler.getInstance(context);
            if (handler != null) {
              handler.sendEventWithData(19, moduleId, 0, adViewObj);
            }
            return;
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onAdInfoFinish(boolean success, AdModuleInfoBean bean) {
    // Stored whatever success says, so a null bean here also leaves showAd and hideAd with nothing
    // to do.
    this.moduleInfo = bean;
    loadState = 2;
    Log.d("DWM", "GomoAdHelper.onAdInfoFinish: moduleId=" + moduleId + " AdModuleInfoBean=" + moduleInfo);
    // The -1 defaults only appear in the log line when the bean or its data item is missing.
    int vid = -1, type = -1;
    if (bean != null) {
      BaseModuleDataItemBean data = bean.getModuleDataItemBean();
      if (data != null) {
        vid = data.getVirtualModuleId();
        type = data.getOnlineAdvType();
      }
    }
    Log.d("DWM", "AdManager.loadAd.onAdInfoFinish: virtualModuleId=" + vid + " adType=" + type);
    AdEventHandler handler = AdEventHandler.getInstance(context);
    if (handler != null) {
      handler.sendEventWithData(7, moduleId, 0, null);
      // Module 6416 sends an extra 4301 event only while AdStatusConfig.statusEventEnabled is
      // true.
      if (moduleId == 6416 && AdStatusConfig.statusEventEnabled) {
        handler.sendEventWithData(4301, moduleId, moduleId, null);
      }
    }
  }

  @Override
  public void onAdImageFinish(AdModuleInfoBean bean) {
    // Records only whether the image callback carried a bean.
    imageLoaded = bean != null;
  }

  @Override
  public void onAdFail(int errorCode) {
    // -3 stops any pending retry run, and clearing moduleInfo makes show and hide return at once.
    loadState = -3;
    moduleInfo = null;
    Log.d("DWM", "GomoAdHelper.onAdFail: moduleId=" + moduleId + " error=" + AdSdkLogUtils.getFailStatusDescription(errorCode));
  }

  @Override
  public void onAdShowed(Object adViewObj) {
    Log.d("DWM", "GomoAdHelper.onAdShowed: moduleId=" + moduleId + " adViewObj=" + adViewObj);
    loadState = 3;
    AdEventHandler handler = AdEventHandler.getInstance(context);
    if (handler != null) {
      // The third value is 0 when the next module is this one, otherwise the next id: with
      // moduleId 10, next 10 sends 0 and next 12 sends 12.
      handler.sendEventWithData(8, moduleId, moduleId == nextModuleId ? 0 : nextModuleId, null);
    }
    // 判断广告对象是否为空
    if (null == moduleInfo) {
      return;
    }
    // 获取广告源数据
    SdkAdSourceAdInfoBean adSource = moduleInfo.getSdkAdSourceAdInfoBean();
    if (adSource == null) {
      return;
    }
    List<SdkAdSourceAdWrapper> wrappers = adSource.getAdViewList();
    if (wrappers != null) {
      for (SdkAdSourceAdWrapper wrapper : wrappers) {
        // Wrappers are matched by identity with the object the SDK reported, and only the first
        // match is counted.
        if (wrapper.getAdObject() == adViewObj) {
          AdSdkApi.sdkAdShowStatistic(context, moduleInfo.getModuleDataItemBean(), wrapper, moduleKey);
          break;
        }
      }
    }
    // The toast only appears after an interstitial or native show, because banner shows leave
    // showTag null.
    if (AdManager.adToastEnabled && showTag != null) {
      Toast.makeText(context, showTag, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onAdClicked(Object adViewObj) {
    Log.d("DWM", "GomoAdHelper.onAdClicked: moduleId= " + moduleId + " adViewObj=" + adViewObj);
    // 判断广告对象是否为空
    if (null == moduleInfo) {
      return;
    }
    // 获取广告源数据
    SdkAdSourceAdInfoBean adSource = moduleInfo.getSdkAdSourceAdInfoBean();
    if (adSource == null) {
      return;
    }
    // For module 6416 a click also hides the ad (event 19) and posts 4300, but only when
    // moduleInfo and its ad source exist, because of the returns above.
    if (moduleId == 6416) {
      AdEventHandler handler = AdEventHandler.getInstance(context);
      if (handler != null) {
        handler.sendEventWithData(19, moduleId, 0, adViewObj);
        handler.sendEventWithData(4300, moduleId, 0, null);
      }
    }
    List<SdkAdSourceAdWrapper> wrappers = adSource.getAdViewList();
    if (wrappers != null) {
      for (SdkAdSourceAdWrapper wrapper : wrappers) {
        if (wrapper.getAdObject() == adViewObj) {
          AdSdkApi.sdkAdClickStatistic(context, moduleInfo.getModuleDataItemBean(), wrapper, moduleKey);
          break;
        }
      }
    }
  }

  @Override
  public void onAdClosed(Object adViewObj) {
    Log.d("DWM", "GomoAdHelper.onAdClosed: moduleId=" + moduleId);
    loadState = 4;
    AdEventHandler handler = AdEventHandler.getInstance(context);
    if (handler != null) {
      // Unlike onAdShowed, this sends nextModuleId only when it equals moduleId and 0 otherwise:
      // moduleId 10 with next 10 sends 10, and with next 12 sends 0.
      handler.sendEventWithData(9, moduleId, moduleId == nextModuleId ? nextModuleId : 0, null);
    }
    // 判断广告对象是否为空
    if (null == moduleInfo) {
      return;
    }
    // Each close consumes the first AdInfoBean; when one or none is left, moduleInfo is cleared
    // and showAd returns until the next load.
    List<AdInfoBean> list = moduleInfo.getAdInfoList();
    if (list != null && list.size() > 1) {
      list.remove(0);
    } else {
      moduleInfo = null;
    }
  }

  public void renderNativeBanner(NativeAd ad, int moduleId) {
    // Clears any earlier view registration so the ad is bound only to the layout inflated below.
    ad.unregisterView();
    ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fake_banner, null);
    LinearLayout adChoicesContainer = adView.findViewById(R.id.fake_banner_adchoice);
    ImageView adIcon = adView.findViewById(R.id.fake_banner_icon);
    TextView adTitle = adView.findViewById(R.id.fake_banner_title);
    TextView adBody = adView.findViewById(R.id.fake_banner_content);
    ImageView adClose = adView.findViewById(R.id.fake_banner_close);
    TextView adCallToAction = adView.findViewById(R.id.fake_banner_turn_button);

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
    adTitle.setText(ad.getAdTitle());
    adBody.setText(ad.getAdBody());
    AdChoicesView adChoicesView;
    if (ad.getAdChoicesIcon() != null) {
      adChoicesView = new AdChoicesView(context, ad, true);
    } else {
      adChoicesView = new AdChoicesView(context, ad);
    }
    adChoicesContainer.removeAllViews();
    // Sizes scale from a 1080-pixel-wide reference: at widthPixels 720 the AdChoices box is 720 /
    // 1080 × 40 = 26.67, truncated to 26 pixels square.
    adChoicesContainer.addView(adChoicesView, new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels / 1080f * 40), (int) (displayMetrics.widthPixels / 1080f * 40)));
    adCallToAction.setText(ad.getAdCallToAction());
    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(adIcon);
    clickableViews.add(adTitle);
    clickableViews.add(adBody);
    clickableViews.add(adCallToAction);
    // Only icon, title, body and call-to-action take ad clicks; the close button is left out so it
    // can dismiss the banner.
    ad.registerViewForInteraction(adView, clickableViews);
    // The banner takes the full screen width and a height of 156 reference units, so 720 pixels
    // wide gives 104 pixels high.
    adView.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) (displayMetrics.widthPixels / 1080f * 156)));
    adClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AdEventHandler handler = AdEventHandler.getInstance(context);
        if (handler != null) {
          // Closing sends event 20 and empties banner_container itself, and the cast means context
          // must be an Activity holding that container.
          handler.sendEventWithData(20, 4313, 0, "");
        }
        FrameLayout frameLayout = ((Activity) context).findViewById(R.id.banner_container);
        frameLayout.removeAllViews();
      }
    });

    AdEventHandler handler = AdEventHandler.getInstance(context);
    if (handler != null) {
      // Uses the same event 10 as the banner path in showAd, so the handler places this view as it
      // would a banner.
      handler.sendEventWithData(10, moduleId, 0, adView);
    }
  }

}
