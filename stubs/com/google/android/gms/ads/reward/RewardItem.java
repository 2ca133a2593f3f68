// Stand-in for Google Mobile Ads' reward granted for watching a video.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
