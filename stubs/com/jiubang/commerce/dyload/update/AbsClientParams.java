// Stand-in for the commerce SDK's client parameters, which the app supplies by subclassing.
package com.jiubang.commerce.dyload.update;

public abstract class AbsClientParams {
    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract boolean getIsUpgrade();

    public abstract long getInstalledTime();
}
