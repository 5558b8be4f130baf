/*
 * Runs a single GET on a new background thread using Apache DefaultHttpClient. Each outcome is
 * posted to the main looper, so callers may touch views. A response calls result, a connect or
 * read timeout calls timeout, and other errors are only logged. In every case end is posted last.
 * apiBase rewrites the scheme and host first when the kingmo.api.base system property is set.
 */
package com.bradetec.kingmo.helper.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.net.SocketTimeoutException;
import java.util.regex.Matcher;

/**
 * 用 HttpClient 发 GET 请求（WiFi 认证服务器），结果在主线程回调
 */
public class HttpClientRequestHelper {

    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 10000;

    public interface HttpClientCallback {
        void result(int code, String result);

        void timeout();

        void end();
    }

    /**
     * @param limitTime 为 true 时连接和读取各限时 10 秒
     */
    public void sendRequestWithHttpClient(final String url, final boolean limitTime, final HttpClientCallback callback) {
        // Created on the calling thread but bound to the main looper, so every callback runs on
        // the UI thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                // Without limitTime, the client's own default timeouts apply.
                if (limitTime) {
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
                    HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
                }
                try {
                    // The status code and body are passed on whatever the code is, so a 404 page
                    // still reaches result.
                    HttpResponse response = client.execute(new HttpGet(apiBase(url)));
                    final int code = response.getStatusLine().getStatusCode();
                    final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.result(code, body);
                        }
                    });
                } catch (ConnectTimeoutException | SocketTimeoutException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.timeout();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted after any earlier post from this thread, so on the main thread end
                    // always follows result or timeout.
                    client.getConnectionManager().shutdown();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.end();
                        }
                    });
                }
            }
        }).start();
    }

    /** 设置了 kingmo.api.base 时（如 http://127.0.0.1:8080），url 的 http(s)://host[:port] 换成它，同 xUtils 的请求 */
    public static String apiBase(String url) {
        String base = System.getProperty("kingmo.api.base");
        if (base == null || base.trim().length() == 0) {
            return url;
        }
        return url.replaceFirst("^https?://[^/?#]+", Matcher.quoteReplacement(base.trim().replaceAll("/+$", "")));
    }
}
