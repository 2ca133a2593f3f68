/*
 * Base of every ad provider; subclasses manage the loading flag and the consecutive-failure
 * retryCount.
 */
package com.sellelia.word.friends.ad.video;

public abstract class RewardVideoProvider {

    abstract boolean isRewardVideoReady();
    abstract void showRewardVideo();
    abstract void preLoadRewardVideo();

    boolean loading = false;
    int retryCount = 0;
}
