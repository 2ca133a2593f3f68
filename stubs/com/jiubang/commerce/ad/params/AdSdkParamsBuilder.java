// Stand-in for the GOMO ad SDK's load request: what one loadAdBean call asks for, readable by tests.
package com.jiubang.commerce.ad.params;

import android.content.Context;

import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.AdmobAdConfig;
import com.jiubang.commerce.ad.sdk.FacebookAdConfig;

/**
 * The builder's setters write straight into one held instance, so build() returns that same object
 * each time and later setter calls change requests already built.
 */
public class AdSdkParamsBuilder {
    public Context context;
    public int moduleId;
    public String buyChannel, moduleKey;
    public Integer userFrom;
    public AdSdkManager.ILoadAdvertDataListener listener;
    public boolean requestData;
    public AdmobAdConfig admobAdConfig;
    public FacebookAdConfig facebookAdConfig;
    public AdSet supportAdTypes, filterAdSources;

    public static class Builder {
        private final AdSdkParamsBuilder p = new AdSdkParamsBuilder();

        public Builder(Context context, int moduleId, String buyChannel, Integer userFrom, String moduleKey,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            p.context = context;
            p.moduleId = moduleId;
            p.buyChannel = buyChannel;
            p.userFrom = userFrom;
            p.moduleKey = moduleKey;
            p.listener = listener;
        }

        public Builder isRequestData(boolean requestData) {
            p.requestData = requestData;
            return this;
        }

        public Builder admobAdConfig(AdmobAdConfig config) {
            p.admobAdConfig = config;
            return this;
        }

        public Builder facebookAdConfig(FacebookAdConfig config) {
            p.facebookAdConfig = config;
            return this;
        }

        public Builder supportAdTypeArray(AdSet set) {
            p.supportAdTypes = set;
            return this;
        }

        public Builder filterAdSourceArray(AdSet set) {
            p.filterAdSources = set;
            return this;
        }

        public AdSdkParamsBuilder build() {
            return p;
        }
    }
}
