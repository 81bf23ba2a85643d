/*
 * Application subclass that installs multidex, records the application context in a static field,
 * turns on logging and starts the ad SDK when created. It also builds one ProxyCacheServer per
 * application the first time getProxyCache is called, capped at 1 GiB.
 */
package com.pridatra.npc.egpullhair;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import video.cache.proxy.ProxyCacheServer;

import com.pridatra.npc.egpullhair.ad.TTAdHelper;
import com.tdpanda.npclib.www.util.LogUtil;

public class App extends Application {

    /**
     * Set in onCreate, so it is null if read before the application has been created.
     */
    private static Context appContext;

    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private ProxyCacheServer proxyCache;


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The context must belong to this application because it is cast to App; the cache is built on
     * the first call and stored on that App instance for later calls.
     */
    public static ProxyCacheServer getProxyCache(Context context) {
        App app = (App) context.getApplicationContext();
        ProxyCacheServer cache = app.proxyCache;
        if (cache == null) {
            cache = app.createProxyCache();
            app.proxyCache = cache;
        }
        return cache;
    }

    private ProxyCacheServer createProxyCache() {
        // 1024 * 1024 * 1024 bytes is 1 GiB, the most the proxy cache may hold.
        return new ProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //初始化分包
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        appContext = this.getApplicationContext();

        initExtras();
        LogUtil.openLog(true);

        // The ad SDK is started last, after the static context and logging are in place.
        TTAdHelper.init(this);
    }

    private void initExtras() {

    }
}
