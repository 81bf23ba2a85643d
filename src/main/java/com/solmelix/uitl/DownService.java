package com.solmelix.uitl;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads the app update named by the "path" entry of the Map in the "value" extra, then opens
 * the system installer on it and stops. The file goes to the "download" folder of the app's cache
 * (shared with the installer through the app's FileProvider), under the last segment of the URL. While a
 * download runs the service is running, which callers check with DensityUtil.isServiceRunning.
 */
public class DownService extends Service {

    private static final String TAG = "DownService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String path = null;
        if (intent != null && intent.getSerializableExtra("value") instanceof Map) {
            Object value = ((Map<?, ?>) intent.getSerializableExtra("value")).get("path");
            path = value == null ? null : value.toString();
        }
        if (path == null || path.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            install(file);
                        }
                        stopSelf(startId);
                    }
                });
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /** Fetches url into the download folder; returns the file, or null when the download failed. */
    private File download(String url) {
        File dir = new File(getCacheDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "update.apk";
        }
        File target = new File(dir, name);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "download failed, HTTP " + code + " for " + url);
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens the package installer on the downloaded file. */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
