// Stand-in for the GOMO ad SDK's answer to one load: ad type (2 = online), the module's data and the loaded ads.
package com.jiubang.commerce.ad.bean;

import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one load's answer as given; the offline ad list starts empty and this class never adds to
 * it.
 */
public class AdModuleInfoBean {
    private final int adType;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final List<AdInfoBean> adInfoList = new ArrayList<>();

    public AdModuleInfoBean(int adType, BaseModuleDataItemBean item, SdkAdSourceAdInfoBean source) {
        this.adType = adType;
        this.moduleDataItemBean = item;
        this.sdkAdSourceAdInfoBean = source;
    }

    public int getAdType() {
        return adType;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }
}
