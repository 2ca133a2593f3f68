/*
 * Callbacks that every provider reports through. source is the provider's slot number, and
 * extraMessage holds its ad id, null, or error text.
 */
package com.sellelia.word.friends.ad.video;

import android.support.annotation.Nullable;

public interface RewardVideoListener {

    void onVideoReady(int source, @Nullable String extraMessage);
    void onVideoRewarded(boolean isCompleted, int source, @Nullable String extraMessage);
    void onVideoStarted(int source, @Nullable String extraMessage);
    void onVideoFailed(int source, String extraMessage); //extraMessage = error code or message
}
