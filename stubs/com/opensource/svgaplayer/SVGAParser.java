// Stand-in for the SVGAPlayer loader (com.opensource.svgaplayer.SVGAParser), which is not rebuilt.
// parse reads the .svga bytes on a background thread, from a URL (through HttpURLConnection, so the JVM's
// proxy settings and any installed HttpResponseCache apply) or from an asset, decodes the movie
// parameters and hands the entity (or the error) to the ParseCompletion on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SVGAParser {

    private static final String TAG = "SVGAParser";

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public void parse(final URL url, final ParseCompletion callback) {
        load(new Source() {
            @Override
            public InputStream open() throws IOException {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                return conn.getInputStream();
            }
        }, url.toString(), callback);
    }

    /** assetsName is the asset's file name as stored under assets/. */
    public void parse(final String assetsName, final ParseCompletion callback) {
        load(new Source() {
            @Override
            public InputStream open() throws IOException {
                return context.getAssets().open(assetsName);
            }
        }, "assets/" + assetsName, callback);
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private void load(final Source source, final String name, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try {
                    InputStream in = source.open();
                    try {
                        entity = SVGAVideoEntity.decode(SVGAVideoEntity.readAll(in));
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "cannot load " + name, e);
                }
                final SVGAVideoEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }, "SVGAParser").start();
    }
}
