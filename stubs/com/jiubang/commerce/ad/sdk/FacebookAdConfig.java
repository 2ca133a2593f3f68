// Stand-in for the GOMO ad SDK's Facebook settings: the banner size to request.
package com.jiubang.commerce.ad.sdk;

import com.facebook.ads.AdSize;

public class FacebookAdConfig {
    public final AdSize adSize;

    public FacebookAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
