// Stand-in for afinal 0.5.x (net.tsz.afinal.FinalHttp): asynchronous HTTP GET and file download.
// Requests go through HttpURLConnection (so the JVM proxy settings apply) on a worker thread; the
// AjaxCallBack is called on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });
    private static final int TIMEOUT = 10 * 1000;
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Sends this header with every later request of this FinalHttp. */
    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    /** GETs url and hands the body, decoded as text, to callBack.onSuccess. */
    public <T> void get(final String url, final AjaxCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new IOException("HTTP " + code + " " + conn.getResponseMessage()), code, conn.getResponseMessage());
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        copy(in, bytes);
                    } finally {
                        in.close();
                    }
                    // The charset is taken from the response's Content-Type here; afinal decodes
                    // the body with the charset set on the FinalHttp, UTF-8 unless configCharset
                    // changes it.
                    String body = new String(bytes.toByteArray(), charsetOf(conn.getContentType()));
                    succeed(callBack, body);
                } catch (Throwable e) {
                    fail(callBack, e, 0, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Downloads url into the file target (replacing it) and hands that File to callBack.onSuccess. */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        // Nothing is returned to stop the download, unlike afinal, whose download gives back an
        // HttpHandler that can stop it.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new IOException("HTTP " + code + " " + conn.getResponseMessage()), code, conn.getResponseMessage());
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // No progress is reported while copying, unlike afinal, whose AjaxCallBack
                        // also gets onStart and onLoading calls during a download.
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    succeed(callBack, file);
                } catch (Throwable e) {
                    file.delete();
                    fail(callBack, e, 0, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (Exception ignored) {
                    // unknown charset name: fall back to UTF-8
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void succeed(final AjaxCallBack<T> callBack, final Object result) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess((T) result);
            }
        });
    }

    private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String msg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }
}
