package com.solmelix.uitl;

import android.content.Context;

/**
 * The network check under another name; it asks NetworkUtil.
 */
public class NetworkChecker {

    private static final NetworkChecker INSTANCE = new NetworkChecker();

    private NetworkChecker() {
    }

    public static NetworkChecker getInstance() {
        return INSTANCE;
    }

    public boolean isConnected(Context context) {
        return NetworkUtil.getInstance().isNetworkAvailable(context);
    }
}
