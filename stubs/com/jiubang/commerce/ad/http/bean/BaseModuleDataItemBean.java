// Stand-in for the GOMO ad SDK's module data: which module answered and its online ad type (1 banner, 2 interstitial, 3 native).
package com.jiubang.commerce.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int virtualModuleId, onlineAdvType;

    public BaseModuleDataItemBean(int virtualModuleId, int onlineAdvType) {
        this.virtualModuleId = virtualModuleId;
        this.onlineAdvType = onlineAdvType;
    }

    public int getOnlineAdvType() {
        return onlineAdvType;
    }

    public int getVirtualModuleId() {
        return virtualModuleId;
    }
}
