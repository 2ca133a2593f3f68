// Stand-in for the game service's redeem-code callback (com.tortetix.gamesdk.pay.callback.PatcherListener).
package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.bean.OrderInfo;

public interface PatcherListener {
    void onSuccess(String code, OrderInfo orderInfo);

    void onFailure(String code, Exception failInfo);
}
