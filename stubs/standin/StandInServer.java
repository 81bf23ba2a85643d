/*
 * Stand-in for the servers and sites the app talks to, which cannot be had here. It is an HTTP proxy on
 * 127.0.0.1: the JVM's http.proxyHost/http.proxyPort and https.proxyHost/https.proxyPort point the app at it,
 * so the app keeps its URLs as written. Plain requests arrive with their absolute URL; HTTPS arrives as CONNECT
 * and is answered with TLS from the key store that the build makes (target/standin.jks, trusted by the test
 * JVM). Each request is routed by host to a handler that computes its answer from the request and the
 * handler's state; a request for a host no handler serves is refused and recorded in strayRequests().
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    /** One request as the app sent it. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** One answer. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        /** Extra response headers (a few clients read their own, e.g. Qiniu's X-Reqid). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response text(String contentType, String text) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response bytes(String contentType, byte[] data) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = data;
            return r;
        }

        public static Response status(int status, String message) {
            Response r = text("text/plain; charset=utf-8", message);
            r.status = status;
            return r;
        }
    }

    /** Answers the requests of the hosts it is registered for. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<String> strays = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> servedOverTls = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket serverSocket;
    private SSLContext tls;

    public StandInServer register(Handler handler, String... hosts) {
        for (String host : hosts) {
            handlers.put(host.toLowerCase(Locale.ROOT), handler);
        }
        return this;
    }

    /** The handler registered for host, or null; a test may register one that wraps it. */
    public Handler handler(String host) {
        return handlers.get(host.toLowerCase(Locale.ROOT));
    }

    /** Starts on a free loopback port and points this JVM's proxy settings at it. */
    public StandInServer start(String keyStorePath, char[] password) throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        if (keyStorePath != null) {
            try (InputStream in = new FileInputStream(keyStorePath)) {
                KeyStore store = KeyStore.getInstance("JKS");
                store.load(in, password);
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(store, password);
                tls = SSLContext.getInstance("TLS");
                tls.init(keys.getKeyManagers(), null, null);
            } catch (Exception e) {
                throw new IOException("key store " + keyStorePath + ": " + e, e);
            }
        }
        String port = String.valueOf(serverSocket.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        Thread accept = new Thread(this::acceptLoop, "stand-in server");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /** Requests for hosts that no stand-in serves: each would have left the machine. */
    public List<String> strayRequests() {
        synchronized (strays) {
            return new ArrayList<>(strays);
        }
    }

    /** "METHOD host/path" of every request served, in order. */
    public List<String> servedRequests() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    /** Those of servedRequests() that came over HTTPS, in order. */
    public List<String> servedOverTls() {
        synchronized (servedOverTls) {
            return new ArrayList<>(servedOverTls);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "stand-in connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String tunnelHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = readHeaders(in);
                if ("CONNECT".equals(parts[0])) {
                    tunnelHost = parts[1].split(":")[0].toLowerCase(Locale.ROOT);
                    if (tls == null || !handlers.containsKey(tunnelHost)) {
                        strays.add("CONNECT " + parts[1]);
                        // A CONNECT for a host with no handler, or any CONNECT when no key store
                        // was loaded, is answered 502 and the connection closed. A real HTTP proxy
                        // would instead open a tunnel to that host.
                        out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, tunnelHost, s.getPort(), true);
                    secure.setUseClientMode(false);
                    secure.startHandshake();
                    in = new BufferedInputStream(secure.getInputStream());
                    out = secure.getOutputStream();
                    continue;
                }
                Request request = new Request();
                request.method = parts[0];
                request.headers.putAll(headers);
                String target = parts.length > 1 ? parts[1] : "/";
                String host = headers.getOrDefault("host", tunnelHost == null ? "" : tunnelHost);
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    String rest = target.substring(target.indexOf("://") + 3);
                    int slash = rest.indexOf('/');
                    host = slash < 0 ? rest : rest.substring(0, slash);
                    target = slash < 0 ? "/" : rest.substring(slash);
                }
                request.host = host.split(":")[0].toLowerCase(Locale.ROOT);
                int q = target.indexOf('?');
                request.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
                if (q >= 0) {
                    parseForm(target.substring(q + 1), request.params);
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0").trim());
                request.body = readBody(in, length, "chunked".equalsIgnoreCase(headers.get("transfer-encoding")));
                String type = headers.getOrDefault("content-type", "");
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
                }
                Response response;
                Handler handler = handlers.get(request.host);
                if (handler == null) {
                    strays.add(request.method + " " + request.host + request.path);
                    // A plain request for a host with no handler is answered 502 here. A real HTTP
                    // proxy would forward it to that host.
                    response = Response.status(502, "no stand-in serves " + request.host);
                } else {
                    served.add(request.method + " " + request.host + request.path);
                    if (tunnelHost != null) {
                        servedOverTls.add(request.method + " " + request.host + request.path);
                    }
                    try {
                        response = handler.handle(request);
                    } catch (RuntimeException e) {
                        response = Response.status(500, String.valueOf(e));
                    }
                    if (response == null) {
                        response = Response.status(404, "not found: " + request.path);
                    }
                }
                // The reason phrase is fixed: OK for any status below 400 and Error from 400 up,
                // unlike the standard HTTP phrases such as Not Found for 404, so only the number
                // carries meaning.
                String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                        + "Content-Type: " + response.contentType + "\r\n"
                        + "Content-Length: " + response.body.length + "\r\n";
                for (Map.Entry<String, String> h : response.headers.entrySet()) {
                    head += h.getKey() + ": " + h.getValue() + "\r\n";
                }
                // Every answer announces keep-alive, and the loop reads the next request on the
                // same connection even when the request asked for Connection: close. A standard
                // HTTP/1.1 server would close the connection after answering such a request.
                head += "Connection: keep-alive\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(request.method)) {
                    out.write(response.body);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(pair, "");
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, int length, boolean chunked) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (chunked) {
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else {
            copy(in, body, length);
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buffer = new byte[8192];
        while (n > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, n));
            if (read < 0) {
                break;
            }
            out.write(buffer, 0, read);
            n -= read;
        }
    }
}
