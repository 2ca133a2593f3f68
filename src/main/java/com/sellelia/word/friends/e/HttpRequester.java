package com.sellelia.word.friends.e;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests off the main thread; the reply, when wanted, comes back as a message.
 */
public class HttpRequester {
    private final AdEventHandler receiver;

    public HttpRequester(AdEventHandler receiver) {
        this.receiver = receiver;
    }

    /** Appends the URL-encoded pairs {name, value, ...} to base as a query, e.g. "b?x=1&y=a%20b". */
    public static String buildUrl(String base, String[] nameValuePairs) {
        StringBuilder url = new StringBuilder(base);
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(Uri.encode(nameValuePairs[i]))
                    .append('=').append(Uri.encode(nameValuePairs[i + 1]));
        }
        return url.toString();
    }

    /**
     * POST sends the query as the form body to the base URL; GET fetches the full URL. When
     * replyWanted, message what follows: arg1 1 and the body on HTTP 200, else arg1 0 and "";
     * arg2 is arg.
     */
    public void request(final String url, final boolean replyWanted, final boolean post,
                        final int what, final int arg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = fetch(url, post);
                if (replyWanted) {
                    receiver.sendEventWithData(what, body != null ? 1 : 0, arg, body != null ? body : "");
                }
            }
        }).start();
    }

    private static String fetch(String url, boolean post) {
        HttpURLConnection conn = null;
        try {
            int query = url.indexOf('?');
            conn = (HttpURLConnection) new URL(post && query >= 0 ? url.substring(0, query) : url).openConnection();
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write((query >= 0 ? url.substring(query + 1) : "").getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            Log.w("HttpRequester", "request failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
