// Stand-in for the A/B test service's request (com.tortetix.abtestcenter.a_2): answers with the reply a test set for the sid.
package com.tortetix.abtestcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gau.utils.net.request.THttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    /** Each request sent, as its sids joined by "," + "|" + channel, e.g. "178|200". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<Integer, String> replies = Collections.synchronizedMap(new HashMap<Integer, String>());
    private static final String EMPTY_REPLY = "{\"status\":200,\"datas\":{\"infos\":{\"cfgs\":[]}}}";

    private final int[] sids;
    private final String channel;

    /** Test hook: the JSON reply for sid; null restores the empty reply. */
    public static void setReply(int sid, String json) {
        replies.put(sid, json);
    }

    private a_2(a builder) {
        sids = builder.sids;
        channel = builder.channel;
    }

    /** Sends the request; the reply reaches callback.a(String) on the main thread. */
    public void a(final b callback) throws com.tortetix.abtestcenter.b.a {
        String[] ids = new String[sids.length];
        for (int i = 0; i < sids.length; i++) {
            ids[i] = String.valueOf(sids[i]);
        }
        String reply = replies.get(sids[0]);
        final String result = reply == null ? EMPTY_REPLY : reply;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
        // listed once its reply is on its way, so a test that sees it can idle for the reply
        requests.add(TextUtils.join(",", ids) + "|" + channel);
    }

    /** End-of-request hook; nothing is held open here. */
    public void a() {
    }

    public interface b {
        void a(String result);

        void a(THttpRequest request, String errorMsg, int code);

        void a(THttpRequest request, int responseCode);
    }

    /** Builder; only sids and channel matter here, the other values were for the server. */
    public static class a {
        public enum a_3 {
            MAIN_PACKAGE
        }

        private int[] sids;
        private String channel;

        public a a(int[] sids) {
            this.sids = sids;
            return this;
        }

        public a a(int appId) {
            return this;
        }

        public a b(int productId) {
            return this;
        }

        public a c(int version) {
            return this;
        }

        public a a(String country) {
            return this;
        }

        public a b(String channel) {
            this.channel = channel;
            return this;
        }

        public a a(a_3 entrance) {
            return this;
        }

        public a e(int upgradeDays) {
            return this;
        }

        public a c(String androidId) {
            return this;
        }

        public a f(int userType) {
            return this;
        }

        public a_2 a(Context context) {
            return new a_2(this);
        }
    }
}
