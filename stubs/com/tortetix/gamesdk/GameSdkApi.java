// Stand-in for the game service's entry point (com.tortetix.gamesdk.GameSdkApi): guest login and redeem codes a test registered.
package com.tortetix.gamesdk;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PatcherListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameSdkApi {
    /** Each redeem request, as openId + "|" + code. */
    public static final List<String> patches = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
    private static Application application;

    /** Test hook: code redeems to sku. */
    public static void registerCode(String code, String sku) {
        codes.put(code, sku);
    }

    public static void init(Application app) {
        application = app;
    }

    /** One open id per install, made on first login and kept in preferences. */
    public static synchronized GuestUser guestLogin() {
        SharedPreferences pref = application.getSharedPreferences("gamesdk", Application.MODE_PRIVATE);
        String openId = pref.getString("open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString();
            pref.edit().putString("open_id", openId).apply();
        }
        return new GuestUser(openId);
    }

    /** Answers on the main thread: onSuccess with the registered SKU, otherwise onFailure. */
    public static void patcher(String openId, final String code, final PatcherListener listener) {
        patches.add(openId + "|" + code);
        final String sku = codes.get(code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sku != null) {
                    listener.onSuccess(code, new OrderInfo(sku));
                } else {
                    listener.onFailure(code, new Exception("unknown code: " + code));
                }
            }
        });
    }

    public static class GuestUser {
        private final String openId;

        GuestUser(String openId) {
            this.openId = openId;
        }

        public String getOpenId() {
            return openId;
        }
    }
}
