// Stand-in for the GOMO ad SDK's wrapper around one third-party ad object (a view, interstitial or native ad).
package com.jiubang.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
