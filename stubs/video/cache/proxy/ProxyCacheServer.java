// Stand-in for video.cache.proxy.ProxyCacheServer (a video caching proxy in the manner of
// AndroidVideoCache's HttpProxyCacheServer). getProxyUrl(url) gives the address to play: the local
// cached copy once the video has been downloaded in full, otherwise the original URL while a
// download into the cache runs in the background. The cache folder is kept under maxCacheSize by
// dropping the least recently used files.
package video.cache.proxy;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ProxyCacheServer {

    private static final long DEFAULT_MAX_SIZE = 512L * 1024 * 1024;

    private final File cacheRoot;
    private final long maxCacheSize;
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ProxyCacheServer");
            t.setDaemon(true);
            return t;
        }
    });
    private final Set<String> downloading = new HashSet<>();

    private ProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The address to play url from: a file:// URI of the complete cached copy, or url itself (and a
     * background download into the cache starts) when there is none yet. Non-http(s) addresses are
     * returned unchanged.
     */
    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        startDownload(url);
        return url;
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 6) {
                name += path.substring(dot);
            }
        }
        return new File(cacheRoot, name);
    }

    private void startDownload(final String url) {
        synchronized (downloading) {
            if (!downloading.add(url)) {
                return;
            }
        }
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                    trim();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    synchronized (downloading) {
                        downloading.remove(url);
                    }
                }
            }
        });
    }

    /** Fetches url into a temporary file and renames it to its cache name once it is complete. */
    private void download(String url) throws IOException {
        File target = cacheFile(url);
        if (target.exists()) {
            return;
        }
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            throw new IOException("cannot create " + cacheRoot);
        }
        File temp = new File(cacheRoot, target.getName() + ".download");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(20 * 1000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            long expected = conn.getContentLength();
            if (expected >= 0 && temp.length() != expected) {
                throw new IOException("incomplete download of " + url);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp);
            }
        } finally {
            conn.disconnect();
            temp.delete();
        }
    }

    /** Deletes the least recently used cached files until the folder fits in maxCacheSize. */
    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxCacheSize) {
                break;
            }
            if (f.getName().endsWith(".download")) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {

        private final Context context;
        private long maxCacheSize = DEFAULT_MAX_SIZE;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Upper bound of the cache folder, in bytes. */
        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        /** A server caching into video-cache under the app's external (else internal) cache dir. */
        public ProxyCacheServer build() {
            File base = context.getExternalCacheDir();
            if (base == null) {
                base = context.getCacheDir();
            }
            return new ProxyCacheServer(new File(base, "video-cache"), maxCacheSize);
        }
    }
}
