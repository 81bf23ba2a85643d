/*
 * Runs GET and form-encoded POST requests on a shared pool of daemon threads and posts each
 * outcome to an HttpCallBack on the main looper. The two public methods first ask NetUitl for
 * connectivity (skipped when context is null), then hand execute the method, the URL and, for
 * POST, a body already encoded on the caller's thread. execute escapes the URL, sends the body and
 * sorts the outcome three ways: a 2xx body, decoded in the response's charset, goes to
 * deliverSuccess, any other status to deliverFailure, and an IOException to deliverNetError. Each
 * deliver method does nothing when the callback is null.
 */
package com.tdpanda.npclib.www.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP for the screens. Each request runs on a background thread; its answer is handed to the
 * {@link HttpCallBack} on the main thread: the body as a String on a 2xx status, a message otherwise.
 * "Safe": without a network the request is not sent and onBackListenerSafeNetError is called.
 */
public class HttpMannanger {

    /**
     * Milliseconds: 15 s to open the connection, and 30 s allowed for each blocking read of the
     * answer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Passed to onBackListenerSafeNetError both when the device reports no network and when an
     * IOException ends a request, so callers cannot tell the two apart.
     */
    private static final String NET_ERROR = "网络异常，请检查网络连接";
    /**
     * An HTTP error appends its status, so a 404 gives FAIL + "(404)".
     */
    private static final String FAIL = "请求失败";

    /**
     * A cached pool reuses idle threads and creates a new one when all are busy, so concurrent
     * requests never wait for each other; daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpMannanger");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** GET url. */
    public static void getSafeHttp(Context context, final String url, final HttpCallBack callBack) {
        // A null context skips this check and always sends the request. Even this early answer is
        // posted to the main looper rather than run inside this call.
        if (context != null && !NetUitl.mNetIsAvailable(context)) {
            deliverNetError(callBack, NET_ERROR);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute("GET", url, null, callBack);
            }
        });
    }

    /** POST params to url as an application/x-www-form-urlencoded form (UTF-8). callBack may be null. */
    public static void getSafeFromPost(Context context, final String url, Map<String, String> params,
                                       final HttpCallBack callBack) {
        if (context != null && !NetUitl.mNetIsAvailable(context)) {
            deliverNetError(callBack, NET_ERROR);
            return;
        }
        // Encoded before the hand-off, so later changes to the map do not reach the request; a
        // null map still sends a POST, with an empty body.
        final String form = encodeForm(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute("POST", url, form, callBack);
            }
        });
    }

    private static void execute(String method, String url, String form, HttpCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            if (form != null) {
                byte[] body = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends a Content-Length of exactly body.length bytes and streams the body instead
                // of buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 200..299, such as 304 or 500, is a failure, and its body is never
            // read.
            if (status >= 200 && status < 300) {
                String text = readBody(connection.getInputStream(), charsetOf(connection.getContentType()));
                deliverSuccess(callBack, text);
            } else {
                LogUtil.LogError("HttpMannanger", method + " " + url + " -> " + status);
                deliverFailure(callBack, FAIL + "(" + status + ")");
            }
        } catch (IOException e) {
            // Timeouts, unknown hosts and errors while reading the body all end up here as a
            // network error.
            LogUtil.LogError("HttpMannanger", method + " " + url + " -> " + e);
            deliverNetError(callBack, NET_ERROR);
        } catch (RuntimeException e) {
            // a malformed URL or an unsupported scheme
            LogUtil.LogError("HttpMannanger", method + " " + url + " -> " + e);
            deliverFailure(callBack, FAIL);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order, with null
     * keys and values sent as empty strings; for example {q="a b", n=null} gives "q=a+b&n=".
     */
    private static String encodeForm(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"));
                form.append('=');
                form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /** Percent-encodes (UTF-8) the characters a URL may not carry as they are: spaces, controls, non-ASCII. */
    private static String escapeUrl(String url) throws UnsupportedEncodingException {
        StringBuilder escaped = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            // A supplementary character counts 2 chars, so its surrogate pair is encoded as one
            // code point and never split.
            int count = Character.charCount(codePoint);
            // Printable ASCII other than a quote and angle brackets passes unchanged, % included,
            // so a URL that is already escaped is not escaped twice; "a b/é" becomes
            // "a%20b/%C3%A9".
            if (codePoint > 0x20 && codePoint < 0x7f && codePoint != '"' && codePoint != '<' && codePoint != '>') {
                escaped.append((char) codePoint);
            } else {
                for (byte b : url.substring(i, i + count).getBytes("UTF-8")) {
                    // Masking turns the signed byte into 0..255, so byte -61 gives "C3".
                    escaped.append('%').append(String.format(Locale.US, "%02X", b & 0xff));
                }
            }
            i += count;
        }
        return escaped.toString();
    }

    /**
     * Takes the charset parameter of the Content-Type with its quotes removed, so text/html;
     * charset="ISO-8859-1" gives ISO-8859-1; without a header or a parameter it gives UTF-8.
     */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readBody(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            try {
                return bytes.toString(charset);
            } catch (UnsupportedEncodingException e) {
                // A charset name the JVM does not support falls back to UTF-8 instead of failing
                // the request.
                return bytes.toString("UTF-8");
            }
        } finally {
            in.close();
        }
    }

    private static void deliverSuccess(final HttpCallBack callBack, final String body) {
        // A null callback means the caller wants no answer, so nothing is posted.
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onBackListenerSuceesse(body);
            }
        });
    }

    private static void deliverFailure(final HttpCallBack callBack, final String message) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onBackListenerFailer(message);
            }
        });
    }

    private static void deliverNetError(final HttpCallBack callBack, final String message) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onBackListenerSafeNetError(message);
            }
        });
    }
}
