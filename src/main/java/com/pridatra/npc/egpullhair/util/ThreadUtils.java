package com.pridatra.npc.egpullhair.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands out a Handler on the main (UI) looper, for posting work back to the UI thread.
 */
public class ThreadUtils {

    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Same main-looper handler as {@link #getMainHandler()}.
     */
    public static Handler getHandler() {
        return getMainHandler();
    }
}
