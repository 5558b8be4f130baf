// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): real HTTP over HttpURLConnection on a small
// thread pool, callbacks on the main thread. Like xUtils, GET bodies are kept in a memory cache for the
// configured expiry (default 60 s), GETs are retried on connection errors, and a status >= 300 is a
// failure. When the system property kingmo.api.base is set (e.g. http://127.0.0.1:8080), the
// http(s)://host[:port] prefix of every URL is replaced by it.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.cache.LruMemoryCache;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

public class HttpUtils {

    public static final String API_BASE_PROPERTY = "kingmo.api.base";

    private static final Pattern HOST_PREFIX = Pattern.compile("^https?://[^/?#]+", Pattern.CASE_INSENSITIVE);
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_RETRY_TIMES = 3;
    private static final int RETRY_SLEEP_INTERVAL = 500;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    // GET response cache shared by all instances, as in xUtils (100 KB of text by default)
    private static final LruMemoryCache<String, String> sHttpCache = new LruMemoryCache<String, String>(1024 * 100) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.length();
        }
    };
    private static final Map<String, Long> sCacheExpiry = new ConcurrentHashMap<String, Long>();
    private static long sDefaultExpiry = 1000 * 60;

    private int connTimeout = DEFAULT_TIMEOUT;
    private int soTimeout = DEFAULT_TIMEOUT;
    private int retryCount = DEFAULT_RETRY_TIMES;
    private long currentRequestExpiry = sDefaultExpiry;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        if (httpCacheSize > 0) {
            sHttpCache.resize(httpCacheSize);
        } else {
            sHttpCache.evictAll();
            sCacheExpiry.clear();
            sHttpCache.resize(1);
        }
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        sDefaultExpiry = defaultExpiry;
        currentRequestExpiry = defaultExpiry;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        this.currentRequestExpiry = currRequestExpiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing, so a request cannot be cancelled once started; xUtils returns an
     * HttpHandler for that.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        start(method, url, params, callBack, null, false, false);
    }

    /**
     * As with send, no HttpHandler is returned, so a download cannot be stopped or paused by the
     * caller.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        start(HttpRequest.HttpMethod.GET, url, null, callBack, target, autoResume, autoRename);
    }

    /**
     * With the system property kingmo.api.base set, http(s)://host[:port] is replaced by its value.
     */
    static String rewriteUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (url == null || base == null || base.trim().length() == 0) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return HOST_PREFIX.matcher(url.trim()).replaceFirst(Matcher.quoteReplacement(base));
    }

    /**
     * Percent-encodes spaces, non-ASCII and other characters a URL may not hold; the rest is kept.
     */
    static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append(c);
            } else {
                int end = i + 1;
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private <T> void start(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                           final RequestCallBack<T> callBack, final String target,
                           final boolean autoResume, final boolean autoRename) {
        final String requestUrl = encodeUrl(rewriteUrl(url));
        final int conn = connTimeout;
        final int so = soTimeout;
        final int retries = retryCount;
        final long expiry = currentRequestExpiry;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                boolean useCache = target == null && method == HttpRequest.HttpMethod.GET;
                if (useCache) {
                    String cached = getCache(requestUrl);
                    if (cached != null) {
                        deliverSuccess(callBack, (T) cached, 200);
                        return;
                    }
                }
                int tries = 0;
                while (true) {
                    try {
                        if (target == null) {
                            ResponseInfo<String> info = request(method, requestUrl, params, conn, so);
                            if (useCache) {
                                putCache(requestUrl, info.result, expiry);
                            }
                            deliverSuccess(callBack, (T) info.result, info.statusCode);
                        } else {
                            ResponseInfo<File> info = download(requestUrl, target, autoResume, autoRename, conn, so,
                                    (RequestCallBack<File>) callBack);
                            deliverSuccess(callBack, (T) info.result, info.statusCode);
                        }
                        return;
                    } catch (HttpException e) {
                        deliverFailure(callBack, e);
                        return;
                    } catch (IOException e) {
                        boolean retry = method == HttpRequest.HttpMethod.GET && tries < retries
                                && !(e instanceof InterruptedIOException) && !(e instanceof SSLHandshakeException);
                        if (!retry) {
                            deliverFailure(callBack, new HttpException(e));
                            return;
                        }
                        tries++;
                        try {
                            Thread.sleep(RETRY_SLEEP_INTERVAL);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
                                          int conn, int so) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method.name());
        c.setConnectTimeout(conn);
        c.setReadTimeout(so);
        c.setUseCaches(false);
        if (params != null) {
            for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        return c;
    }

    private static ResponseInfo<String> request(HttpRequest.HttpMethod method, String url, RequestParams params,
                                  int conn, int so) throws IOException, HttpException {
        HttpURLConnection c = open(method, url, params, conn, so);
        try {
            HttpEntity entity = params == null ? null : params.getEntity();
            if (entity != null && method != HttpRequest.HttpMethod.GET) {
                Header type = entity.getContentType();
                if (type != null && c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", type.getValue());
                }
                c.setDoOutput(true);
                long length = entity.getContentLength();
                if (length >= 0) {
                    c.setFixedLengthStreamingMode(length);
                }
                OutputStream out = c.getOutputStream();
                try {
                    // No progress is reported while the body is written, so isUploading is never
                    // true here; xUtils reports upload progress for its own body entity types.
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = c.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, reason(c));
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return new ResponseInfo<String>(new String(bytes.toByteArray(), charset(c.getContentType())), status);
        } finally {
            c.disconnect();
        }
    }

    private static ResponseInfo<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                 int conn, int so, final RequestCallBack<File> callBack)
            throws IOException, HttpException {
        File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection c = open(HttpRequest.HttpMethod.GET, url, null, conn, so);
        try {
            long have = 0;
            if (autoResume && file.isFile() && file.length() > 0) {
                have = file.length();
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = c.getResponseCode();
            if (status == 416) {
                throw new HttpException(status, "maybe the file has downloaded completely");
            }
            if (status >= 300) {
                throw new HttpException(status, reason(c));
            }
            boolean append = status == 206;
            if (!append) {
                have = 0;
            }
            long length = c.getContentLengthLong();
            final long total = length < 0 ? -1 : have + length;
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                long current = have;
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 300) {
                        lastReport = now;
                        final long done = current;
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, done, false);
                            }
                        });
                    }
                }
                final long done = current;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, done, false);
                    }
                });
            } finally {
                out.close();
                in.close();
            }
            if (autoRename) {
                String name = fileName(c.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (!renamed.exists() && file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
            }
            return new ResponseInfo<File>(file, status);
        } finally {
            c.disconnect();
        }
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = Pattern.compile("filename=\"?([^\";]+)\"?").matcher(disposition);
        return m.find() ? new File(m.group(1).trim()).getName() : null;
    }

    private static String reason(HttpURLConnection c) {
        try {
            String msg = c.getResponseMessage();
            return msg == null ? "" : msg;
        } catch (IOException e) {
            return "";
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (Exception ignored) {
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String getCache(String url) {
        Long until = sCacheExpiry.get(url);
        if (until == null) {
            return null;
        }
        if (until < System.currentTimeMillis()) {
            sHttpCache.remove(url);
            sCacheExpiry.remove(url);
            return null;
        }
        return sHttpCache.get(url);
    }

    private static void putCache(String url, String result, long expiry) {
        if (result == null || expiry < 1) {
            return;
        }
        sCacheExpiry.put(url, System.currentTimeMillis() + expiry);
        sHttpCache.put(url, result);
    }

    private static <T> void deliverSuccess(final RequestCallBack<T> callBack, T result, int status) {
        final ResponseInfo<T> info = new ResponseInfo<T>(result, status);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }
}
