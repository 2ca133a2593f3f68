// Stand-in for the remote configuration service (com.tortetix.services.conf.ConfigurationApi): answers with what a test set.
package com.tortetix.services.conf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortetix.microservicesbase.ResultCallback;
import com.tortetix.microservicesbase.exception.NoNetworkException;
import com.tortetix.microservicesbase.exception.ProcessException;
import com.tortetix.microservicesbase.exception.RequestException;
import com.tortetix.microservicesbase.exception.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationApi {
    /** Each request sent, as key + "|" + options, e.g. "gift|{channel=200}". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> configurations = new HashMap<>();

    /** Test hook: the value served for key; null removes it. */
    public static void setConfiguration(String key, String value) {
        synchronized (configurations) {
            if (value == null) {
                configurations.remove(key);
            } else {
                configurations.put(key, value);
            }
        }
    }

    /** Answers cb.onSuccess on the main thread with every configuration set; keys never set are absent. */
    public static void getConfiguation(Context context, String key, Map<String, Object> options,
                                       final ResultCallback<Map<String, String>> cb)
            throws RequestException, ProcessException, NoNetworkException, ServiceException {
        requests.add(key + "|" + options);
        final Map<String, String> result;
        synchronized (configurations) {
            result = new HashMap<>(configurations);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(result);
            }
        });
    }
}
