/*
 * Fetches one remote configuration value on request and passes it to the Unity side.
 * getPromotionalGiftConfig asks ConfigurationApi for configKey with a fixed channel option. When
 * the returned map holds that key, the callback joins key and value with a comma and sends the
 * string to the Unity object and method named in the two static fields. Errors reported to the
 * callback, and the checked exceptions thrown by the request call, are only logged.
 */
package com.sellelia.word.friends.promotional;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import com.tortetix.microservicesbase.ResultCallback;
import com.tortetix.microservicesbase.exception.NoNetworkException;
import com.tortetix.microservicesbase.exception.ProcessException;
import com.tortetix.microservicesbase.exception.RequestException;
import com.tortetix.microservicesbase.exception.ServiceException;
import com.tortetix.services.conf.ConfigurationApi;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class PromotionalGiftConfig {

    /**
     * The Unity receiver is found by these two names when the result is sent, so they must match
     * the object and method on the Unity side.
     */
    private static String unityObjectName = "Main";
    private static String unityMethodName = "OnGetPromotionalGiftConfig";

    @Keep
    public static void getPromotionalGiftConfig(Activity appActivity, final String configKey) {
        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> 开始请求配置");

        try {
            Map<String, Object> options = new HashMap<>();
            options.put("channel", "200");
            ConfigurationApi.getConfiguation(appActivity, configKey, options, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> maps) {
                    // A null map or a missing key sends nothing to Unity, so the caller gets no
                    // reply in that case.
                    if (maps != null && maps.containsKey(configKey)) {
                        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> onSuccess 获取促销礼包配置：" + maps.get(configKey));
                        // Message format is "key,value". For example, key giftA with value 3 gives
                        // "giftA,3". A key that is present but mapped to null gives "giftA,null".
                        String msg = String.format("%s,%s", configKey, maps.get(configKey));
                        Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> onSuccess 获取促销礼包配置：msg" + msg);
                        UnityPlayer.UnitySendMessage(unityObjectName, unityMethodName,msg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    Log.d("PromotionalGiftConfig", "PromotionalGiftConfig -> errorMessage: 获取促销礼包配置错误：" + e);
                }
            });
        } catch (RequestException e) {
            e.printStackTrace();
        } catch (ProcessException e) {
            e.printStackTrace();
            Log.d("PromotionalGiftConfig", "ProcessException:" + e.getMessage());
        } catch (NoNetworkException e) {
            e.printStackTrace();
            Log.d("PromotionalGiftConfig", "NoNetworkException:" + e.getMessage());
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }
}
