// Stand-in for xUtils (com.lidroid.xutils): real HTTP(S) requests with HttpURLConnection on a background thread, answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * This stand-in keeps no response cache: every send goes to the network, which already meets
     * any expiry a caller sets (the app sets 0, "never answer from the cache").
     */
    public void configDefaultHttpCacheExpiry(long expiryMillis) {
    }

    /**
     * Sends the request; POST carries the body parameters as a UTF-8 form, GET as the query string.
     * The callback's onSuccess gets the body of a 2xx answer, onFailure anything else with the
     * exception's toString() as message.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        callBack.setRequestUrl(url);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // send returns nothing here, unlike xUtils, whose send returns an HttpHandler, so a
        // request cannot be cancelled.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, e.toString());
                        }
                    });
                }
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
        String form = params == null ? "" : encodeForm(params);
        boolean post = method == HttpRequest.HttpMethod.POST;
        if (!post && form.length() > 0) {
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        // One attempt only; xUtils retries a failed request, three times by default.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1] == null ? "" : header[1]);
                }
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                // Reported under the name the callers look for in the message.
                ConnectTimeoutException timeout = new ConnectTimeoutException("Connect to " + url + " timed out");
                timeout.initCause(e);
                throw timeout;
            }
            if (post) {
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage() + " for " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String encodeForm(RequestParams params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : params.getBodyParams()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
